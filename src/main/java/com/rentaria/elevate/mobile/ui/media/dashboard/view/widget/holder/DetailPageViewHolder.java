/*
 * Fills a media details screen from a UserMediaInfo. bind() looks up every child view in rootView
 * once. onMediaUpdated() then writes the title, subtitle, description, credits, rating, schedule,
 * subscription and network-DVR recording controls into those views, and only after that hands over
 * to the base class. Either constructor injects the DVR, VOD and operator objects. mDvrDataManager
 * supplies recording state and mVodDataManager supplies vendor image paths for the poster
 * requests. bind() must run before onMediaUpdated(), because every view field stays null until
 * then.
 */
package com.rentaria.elevate.mobile.ui.media.dashboard.view.widget.holder;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.commons.entities.OperatorContact;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.logging.report.Log;
import com.rentaria.elevate.mobile.ui.media.base.BaseDetailsViewHolder;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserRecordingInfo;
import com.rentaria.elevate.mobile.ui.widgets.ExpandableTextView;
import com.rentaria.elevate.mobile.ui.widgets.OpenSansTextView;
import com.rentaria.elevate.mobile.utils.DateUtils;
import com.rentaria.elevate.mobile.utils.FormatterUtils;
import com.rentaria.elevate.mobile.utils.RatingUtils;
import com.rentaria.elevate.mobile.vod.VodDataManager;

import javax.inject.Inject;

public class DetailPageViewHolder extends BaseDetailsViewHolder {

    public static final String TAG = DetailPageViewHolder.class.getCanonicalName();

    private ImageView mImageViewPoster;
    private TextView mTextViewTitle;
    private TextView mTextViewTitleSub;
    private TextView mButtonMoreDescription;

    private TextView mDirectorLabel;
    private OpenSansTextView mDirector;
    private View mDirectorContainer;
    private TextView mActorsLabel;
    private View mActorsContainer;
    private OpenSansTextView mActors;

    private ExpandableTextView mTextViewDescription;
    protected ImageView mWarningIcon;
    protected View mWarningMessageContainer;
    protected TextView mWarningText;
    private ImageView mDvrIcon;

    private ImageView mImageViewIconNew;
    private View mImageViewIconHD;
    protected TextView mTextViewIconRating;
    protected TextView mTextViewDate;
    protected TextView mTextViewTime;
    private TextView mTextViewChanel;
    private ImageView mChanIcon;
    protected TextView mTextViewExpiry;
    private ScrollView mScrollContent;
    /**
     * Title line limit read from the layout in bind(), so each onMediaUpdated() can restore it
     * after the no-subtitle case has changed it.
     */
    private int mDefaultTitleMaxLines;

    @Inject
    protected DvrDataManager mDvrDataManager;

    @Inject
    protected VodDataManager mVodDataManager;

    @Inject
    protected OperatorContact mOperatorContact;

    /**
     * Stores the source context so onMediaUpdated() can apply the DVR-only branches. The injected
     * managers are null until the inject call below returns.
     */
    public DetailPageViewHolder(final View rootView, final boolean isTablet, final SourceContext context) {
        super(rootView, isTablet);
        mContext = context;
        App.get().getAppComponent().inject(this);
    }

    /**
     * Does not set mContext, so the DVR-only branches run only if the base class already holds
     * SourceContext.DVR.
     */
    public DetailPageViewHolder(final View rootView, final boolean isTablet) {
        super(rootView, isTablet);
        App.get().getAppComponent().inject(this);
    }

    @Override
    public void bind() {
        Log.d("DetailPageViewHolder", "bind ");

        super.bind();

        mImageViewPoster = rootView.findViewById(R.id.fragment_media_details_image_poster);

        mTextViewTitle = rootView.findViewById(R.id.fragment_media_details_label_title);
        // TextView.getMaxLines() returns -1 when no limit was set in lines, so that case becomes
        // Integer.MAX_VALUE. For example, a layout maxLines of 2 stores 2, and no limit stores
        // 2147483647.
        mDefaultTitleMaxLines = mTextViewTitle.getMaxLines() > 0 ? mTextViewTitle.getMaxLines() : Integer.MAX_VALUE;
        mTextViewTitleSub = rootView.findViewById(R.id.fragment_media_details_label_sub_title);
        mTextViewDescription = rootView.findViewById(R.id.fragment_media_details_label_description);
        mButtonMoreDescription = rootView.findViewById(R.id.button_more_description);

        mImageViewIconNew = rootView.findViewById(R.id.fragment_media_details_icon_new);
        mImageViewIconHD = rootView.findViewById(R.id.fragment_media_details_icon_hd);
        mTextViewIconRating = rootView.findViewById(R.id.fragment_media_details_icon_rating_text);
        mTextViewDate = rootView.findViewById(R.id.fragment_media_details_label_date);
        mTextViewTime = rootView.findViewById(R.id.fragment_media_details_label_time);
        mTextViewExpiry = rootView.findViewById(R.id.fragment_media_details_label_expiry);
        mTextViewChanel = rootView.findViewById(R.id.fragment_media_details_label_chanel);
        mChanIcon = rootView.findViewById(R.id.fragment_media_details_channel_icon);
        mScrollContent = rootView.findViewById(R.id.fragment_media_details_scroll_content);

        // These record and delete buttons are inherited fields; they are assigned here with the
        // rest of the views.
        mTextViewRecord = rootView.findViewById(R.id.button_record);
        mTextViewDeleteRecord = rootView.findViewById(R.id.button_delete_record);
        mDvrIcon = rootView.findViewById(R.id.fragment_media_details_icon_dvr);
        mWarningIcon = rootView.findViewById(R.id.fragment_media_details_icon_warning);
        mWarningMessageContainer = rootView.findViewById(R.id.warning_details);
        mWarningText = rootView.findViewById(R.id.warning_text);

        mDirectorContainer = rootView.findViewById(R.id.fragment_media_details_container_director);
        mDirectorLabel = rootView.findViewById(R.id.fragment_media_details_label_director);
        mDirector = rootView.findViewById(R.id.fragment_media_details_director);

        mActorsContainer = rootView.findViewById(R.id.fragment_media_details_container_actors);
        mActorsLabel = rootView.findViewById(R.id.fragment_media_details_label_actors);
        mActors = rootView.findViewById(R.id.fragment_media_details_actors);
    }

    @Override
    public void onMediaUpdated(final UserMediaInfo mediaInfo) {
        // Starts the asynchronous image requests first, so the text below is filled while the
        // images load.
        updateImages(mediaInfo);

        mTextViewTitle.setText(mediaInfo.title);
        mTextViewTitleSub.setVisibility(View.VISIBLE);
        // Restores the subtitle and title limit on every call, because a reused holder may still
        // carry the hidden subtitle and smaller limit from the previous item.
        mTextViewTitle.setMaxLines(mDefaultTitleMaxLines);

        // Try to display the season alongside the episode number and name for series
        String seasonTitle = FormatterUtils.formatSeasonEpisodeTitleForSeries(
                mediaInfo.season, mediaInfo.episodeNum, mediaInfo.episodeName);

        // Precedence for the subtitle is the season/episode text, then subTitle, then the year,
        // and otherwise no subtitle. An empty result or the literal "None" counts as no season
        // text.
        if (TextUtils.isEmpty(seasonTitle) || seasonTitle.equals("None")) {
            if (!TextUtils.isEmpty(mediaInfo.subTitle)) {
                mTextViewTitleSub.setText(mediaInfo.subTitle);
            } else if (mediaInfo.year > 0) {
                mTextViewTitleSub.setText(Integer.toString(mediaInfo.year));
            } else {
                mTextViewTitleSub.setVisibility(View.GONE);
                // With no subtitle, the title may use the line count from the max_title_lines
                // resource instead.
                mTextViewTitle.setMaxLines(mTextViewTitle.getContext().getResources().getInteger(R.integer.max_title_lines));
            }
        } else {
            mTextViewTitleSub.setText(seasonTitle);
        }

        mTextViewDescription.setText(Html.fromHtml(mediaInfo.description));
        // Posted so the check runs after layout; isEllipsized() only reflects the measured text
        // once the view has been laid out.
        mTextViewDescription.post(() -> {
            if (mTextViewDescription.isEllipsized()) {
                mButtonMoreDescription.setOnClickListener(view -> {
                    mTextViewDescription.expand();
                    mButtonMoreDescription.setVisibility(View.GONE);

                    if (mScrollContent != null) {
                        // Posted again so the scroll to the bottom happens after the expanded text
                        // has been measured.
                        mScrollContent.post(() -> mScrollContent.fullScroll(ScrollView.FOCUS_DOWN));
                    }
                });
                mButtonMoreDescription.setVisibility(View.VISIBLE);
            } else {
                mButtonMoreDescription.setVisibility(View.GONE);
            }
        });

        // Runs before the posted ellipsis check, so an empty description is replaced by the
        // fallback string and that string is what gets measured.
        if (mTextViewDescription.getText().length() == 0) {
            mTextViewDescription.setText(mTextViewDescription.getContext().getResources().getText(R.string.detail_no_description_available));
        }

        if (mediaInfo.directors != null && !mediaInfo.directors.isEmpty()) {
            String directorName = "";

            // Joins names with ", " and no trailing separator; for example ["A", "B", "C"] becomes
            // "A, B, C".
            for (int i = 0; i < mediaInfo.directors.size(); i++) {
                directorName = directorName.concat(mediaInfo.directors.get(i));

                if ((i + 1) < mediaInfo.directors.size()) {
                    directorName = directorName.concat(", ");
                }
            }

            mDirectorContainer.setVisibility(View.VISIBLE);
            mDirectorLabel.setVisibility(View.VISIBLE);
            mDirector.setVisibility(View.VISIBLE);
            mDirector.setText(directorName);
        } else {
            mDirectorContainer.setVisibility(View.GONE);
        }

        if (mediaInfo.actors != null && !mediaInfo.actors.isEmpty()) {
            mActorsContainer.setVisibility(View.VISIBLE);
            mActorsLabel.setVisibility(View.VISIBLE);

            String actorName = "";

            for (int i = 0; i < mediaInfo.actors.size(); i++) {
                actorName = actorName.concat(mediaInfo.actors.get(i));

                if ((i + 1) < mediaInfo.actors.size()) {
                    actorName = actorName.concat(", ");
                }
            }

            mActors.setVisibility(View.VISIBLE);
            mActors.setText(actorName);
        } else {
            mActorsContainer.setVisibility(View.GONE);
        }

        // Update channel name
        mTextViewChanel.setText(mediaInfo.channelName);

        // Update rating
        String rating = RatingUtils.getDisplayableRatingName((mediaInfo.rating));
        // The rating badge is hidden when there is no displayable name or when the name is
        // "unrated" in any letter case.
        if (rating != null && !rating.equalsIgnoreCase("unrated")) {
            mTextViewIconRating.setText(rating);
            mTextViewIconRating.setVisibility(View.VISIBLE);
        } else {
            mTextViewIconRating.setVisibility(View.GONE);
        }

        // Update date and time
        if (mTextViewDate != null && mTextViewTime != null) {
            mTextViewDate.setText(DateUtils.getDayOfWeek(mTextViewDate.getContext(), mediaInfo.startDateTime));
            mTextViewTime.setText(FormatterUtils.formatEventTimeFrame(mediaInfo.startDateTime, mediaInfo.endDateTime));
        }

        // Setup watch and subscribe buttons
        mTextViewWatch.setTag(8);
        mTextViewSubscribe.setTag(6);

        if (isTablet) {
            // The watch button is only changed on tablets; on phones it keeps whatever state it
            // already has.
            mTextViewWatch.setVisibility(mediaInfo.isSubscribed ? View.VISIBLE : View.GONE);
        }

        mTextViewSubscribe.setVisibility(mediaInfo.isSubscribed ? View.GONE : View.VISIBLE);

        // Setup ndvr buttons
        mTextViewDeleteRecord.setVisibility(View.GONE);
        // Hides every recording control first so a reused holder never shows the previous item's
        // recording state. The branches below then switch on only what applies.
        mTextViewRecord.setVisibility(View.GONE);
        mDvrIcon.setVisibility(View.GONE);
        mWarningIcon.setVisibility(View.GONE);

        if (mediaInfo.isNDVRAvailable()) {
            // Null means this media has no recording, which leads to the plain record-button
            // branch further down.
            final UserRecordingInfo recordingInfo = mDvrDataManager.getRecordingByMediaId(mediaInfo.mediaID);

            mTextViewDeleteRecord.setVisibility(View.GONE);
            if (recordingInfo != null) {
                // In the DVR context the time shows the recording's own time frame
                if (mContext == SourceContext.DVR && mTextViewDate != null && mTextViewTime != null) {
                    mTextViewTime.setText(FormatterUtils.formatEventTimeFrame(recordingInfo.startDateTime, recordingInfo.endDateTime));
                }

                mTextViewRecord.setVisibility(View.VISIBLE);

                // Scheduled or in-progress recordings offer "modify recording" with a status icon.
                // Any other recording hides both the button and the icon.
                if (recordingInfo.isInProgress() || recordingInfo.isSchedule()) {
                    mTextViewRecord.setText(R.string.modify_recording);
                    mDvrIcon.setVisibility(View.VISIBLE);
                } else {
                    mTextViewRecord.setVisibility(View.GONE);
                    mDvrIcon.setVisibility(View.GONE);
                }

                // Scheduled recordings get a scheduled icon, with a separate icon when the
                // recording was created by a series rule.
                if (recordingInfo.isSchedule()) {
                    if (recordingInfo.createBySeries) {
                        mDvrIcon.setImageResource(R.drawable.all_scheduled_series_recording_icon);
                    } else {
                        mDvrIcon.setImageResource(R.drawable.all_scheduled_icon);
                    }
                } else {
                    if (recordingInfo.isInProgress()) {
                        mTextViewDeleteRecord.setVisibility(View.VISIBLE);
                        mDvrIcon.setVisibility(View.VISIBLE);

                        if (recordingInfo.createBySeries) {
                            mDvrIcon.setImageResource(R.drawable.all_series_recording_icon);
                        } else {
                            mDvrIcon.setImageResource(R.drawable.all_recording_icon);
                        }

                    } else {
                        // A recording that is neither scheduled nor in progress shows no status
                        // icon.
                        mDvrIcon.setVisibility(View.GONE);

                        if (mContext == SourceContext.DVR) {
                            // Deleting such a recording is offered only when the screen was opened
                            // from the DVR context.
                            mTextViewDeleteRecord.setVisibility(View.VISIBLE);
                        }
                    }

                    // The warning icon is only evaluated for non-scheduled recordings; it shows
                    // when the recording has an error or the DVR manager reports it as blocked.
                    if (recordingInfo.hasError() || mDvrDataManager.isRecordingBlocked(recordingInfo)) {
                        mWarningIcon.setVisibility(View.VISIBLE);
                    }
                }

                // The modify icon is set even when the button was hidden above, so it is already
                // in place if the button becomes visible again.
                Drawable img = ContextCompat.getDrawable(mTextViewRecord.getContext(), R.drawable.all_modify_recording_icon);
                mTextViewRecord.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
            } else if (!mediaInfo.isPastProgram() && mediaInfo.isSubscribed) {
                mTextViewRecord.setVisibility(View.VISIBLE);
                mTextViewRecord.setText(R.string.fragment_media_details_button_record);

                Drawable img = ContextCompat.getDrawable(mTextViewRecord.getContext(), R.drawable.all_record_icon);
                mTextViewRecord.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
            }
        }

        // The base class is called after all of this holder's own bindings.
        super.onMediaUpdated(mediaInfo);

        mImageViewIconHD.setVisibility(mediaInfo.isHD ? View.VISIBLE : View.GONE);

        if (mediaInfo.isFirstRun) {
            mImageViewIconNew.setVisibility(View.VISIBLE);
        } else {
            mImageViewIconNew.setVisibility(View.GONE);
        }
    }

    private void updateImages(final UserMediaInfo mediaInfo) {
        // The poster width is a string resource, chosen by tablet or phone, that is passed as-is
        // to the image loader.
        final String posterWidth = mImageViewPoster.getContext().getResources().
                getString(isTablet ? R.string.poster_details_tablet : R.string.poster_details);

        // Only live TV and VOD items request images; any other media type leaves the poster and
        // channel icon untouched.
        if (mediaInfo.mediaType == UserMediaInfo.MediaType.LIVE_TV) {
            // The callbacks are empty, so a failed channel icon or event poster leaves the target
            // view as it was.
            App.get().getImageLoader().fetchChannelDetailsIcon(mediaInfo.channelId).into(mChanIcon, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                }
            });

            App.get().getImageLoader().fetchTVEventImage(mediaInfo.mediaID, mediaInfo.posterID, posterWidth).into(mImageViewPoster, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {

                }
            });
        } else if (mediaInfo.mediaType == UserMediaInfo.MediaType.VOD) {
            // A non-empty seriesID requests series art first; null or empty goes straight to the
            // single-title poster.
            if (mediaInfo.seriesID != null && !mediaInfo.seriesID.isEmpty()) {
                fetchVodSeries(mediaInfo, posterWidth);
            } else {
                fetchVodPoster(mediaInfo, posterWidth);
            }
        }
    }

    private void fetchVodPoster(final UserMediaInfo mediaInfo, final String posterWidth) {
        // The poster is made visible only when loading succeeds; on error its visibility is left
        // unchanged.
        App.get().getImageLoader().fetchVodImage(mVodDataManager.getVendorImagePath(mediaInfo.mediaVendor), mediaInfo.mediaID, posterWidth, true).into(mImageViewPoster, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                mImageViewPoster.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
            }
        });
    }

    private void fetchVodSeries(final UserMediaInfo mediaInfo, final String posterWidth) {
        // A failure here triggers the single-poster request, so one update makes at most two
        // poster requests.
        App.get().getImageLoader().fetchVodSeriesImage(mVodDataManager.getVendorImagePath(mediaInfo.mediaVendor), mediaInfo.seriesID,
                posterWidth, true).into(mImageViewPoster, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                mImageViewPoster.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                // Fall back to the single poster when no series image is available
                fetchVodPoster(mediaInfo, posterWidth);
            }
        });
    }
}
