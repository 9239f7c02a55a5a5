/*
 * Backs a RecyclerView row of media tiles that always ends with one extra "more" tile once a list
 * has been set. setData stores the data kind (TV, recording or VOD), sorts recording lists, and
 * refreshes the row. The data kind then chooses the layouts inflated in onCreateViewHolder and the
 * poster width each ViewHolder reads in its constructor. Each item tile is drawn as a VOD title
 * when its media carries a vendor, and otherwise as a TV event with channel logo, fading text and
 * a progress bar driven by recording data or airing time. Clicks on items, clicks on the more tile
 * and the end of an airing go to three optional listeners, each checked for null when it fires.
 */
package com.rentaria.elevate.mobile.ui.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.ui.dvr.view.utils.SortUtils;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserRecordingInfo;
import com.rentaria.elevate.mobile.ui.widgets.progress.BaseLTVProgressBar;
import com.rentaria.elevate.mobile.ui.widgets.progress.LTVProgressBar;
import com.rentaria.elevate.mobile.utils.FormatterUtils;
import com.rentaria.elevate.mobile.vod.VodDataManager;
import com.squareup.picasso.Callback;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Item positions map one to one onto mMediaInfoList, and the position just past the list is the
 * more tile.
 */
public class HomeSwimlaneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Filled by the inject call in the constructor; used in setupTvEvent for recording lookups.
     */
    @Inject
    DvrDataManager mDvrDataManager;

    /**
     * Filled by the inject call in the constructor; supplies the vendor image path for VOD
     * posters.
     */
    @Inject
    VodDataManager mVodDataManager;

    /**
     * Held by reference, so setData's in-place sort also reorders the caller's list; stays null
     * until setData gets a non-null list.
     */
    private List<UserMediaInfo> mMediaInfoList;
    public static final int DATA_TV = 0;
    public static final int DATA_RECORDING = 1;
    public static final int DATA_VOD = 2;
    /**
     * Read when holders are created (layout and poster width) and again in setupTvEvent to pick
     * recording or airing-time progress.
     */
    private int mDataType = DATA_TV;

    /**
     * View types returned by getItemViewType; only the last position gets TYPE_MORE.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_MORE = 1;

    /**
     * Listener fields are read at click or progress time, so they may be set before or after data
     * arrives.
     */
    private HomeSwimlaneAdapter.OnItemClickListener mOnItemClickListener;
    private HomeSwimlaneAdapter.OnMoreItemClickListener mOnMoreItemClickListener;
    private HomeSwimlaneAdapter.ProgressListener mProgressListener;

    public interface OnItemClickListener {
        void onClick(View view, UserMediaInfo mediaInfo);
    }
    public interface OnMoreItemClickListener {
        void onClick(View view);
    }

    public interface ProgressListener {
        void onEnd(UserMediaInfo mediaInfo);
    }

    void setOnItemClickListener(HomeSwimlaneAdapter.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    void setOnMoreItemClickListener(HomeSwimlaneAdapter.OnMoreItemClickListener listener) {
        mOnMoreItemClickListener = listener;
    }

    void setProgressListener(HomeSwimlaneAdapter.ProgressListener listener) {
        mProgressListener = listener;
    }

    /**
     * Injection must happen here because setupTvEvent uses mDvrDataManager on every TV bind.
     */
    public HomeSwimlaneAdapter() {
        App.get().getAppComponent().inject(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Items use item_vod for VOD rows and home_swimlane_item_view otherwise; the more tile has
        // its own layout for recordings, VOD and, by default, the TV guide.
        if (viewType == TYPE_ITEM) {
            if(mDataType == DATA_VOD)
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod, parent, false));

            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_swimlane_item_view, parent, false));
        } else {
            if(mDataType == DATA_RECORDING)
                return new ViewHolderMore(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_swimlane_my_recordings_item, parent, false));
            else if(mDataType == DATA_VOD)
                return new ViewHolderMore(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_swimlane_vod_item, parent, false));

            return new ViewHolderMore(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_swimlane_guide_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            // When the list is null getItemCount is 0, so this guard is not reached; item
            // positions are always below the list size because the last position is the more tile.
            if(mMediaInfoList != null)
                ((ViewHolder) holder).setup(mMediaInfoList.get(position));
        }
        else {
            ((ViewHolderMore) holder).setup();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the "more" tile
        if (position == getItemCount() - 1) return TYPE_MORE;
        else return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // For example, a list of 3 gives 4 positions: 0 to 2 are items and 3 is the more tile. An
        // empty list gives 1, only the more tile; a null list gives 0, so not even the more tile
        // shows.
        return mMediaInfoList == null ? 0 : mMediaInfoList.size() + 1;
    }

    /**
     * The data type is stored even when the list is null, but then the method returns early,
     * keeping the old list and skipping the refresh.
     */
    public void setData(List<UserMediaInfo> list, final int dataType) {
        this.mDataType = dataType;
        if (list == null) return;
        mMediaInfoList = list;
        // Only recording lists are sorted, with SortUtils' recording-date comparator; the sort
        // runs on the same list object the adapter now holds.
        if (mDataType == DATA_RECORDING)
            Collections.sort(list, SortUtils.RECORDING_DATE_DESCENDING_COMPARATOR);

        // A full refresh rebinds every visible tile, including the more tile.
        notifyDataSetChanged();
    }

    /**
     * Looks up its child views once; the same holder is rebound to different media, so each setup
     * call resets the visibility it depends on.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextTitle;
        private TextView mTextSubtitle;
        private View mImageTextGradient;
        private LTVProgressBar mProgressBar;
        private ImageView mImageCover;
        private View mFlag;
        private ImageView mImageFlag;
        private ImageView mImageLogo;
        private TextView mChannelName;
        private ImageView mLogoGradient;
        private View mContainerBlocked;
        private ImageView mRecordingIcon;
        private ImageView mSeriesRecordingIcon;
        private ImageView mWarningIcon;
        private ImageView mIconGradient;
        /**
         * Passed to the image loader as the requested poster width; the value comes from string
         * resources.
         */
        private String mPosterWidth;

        public ViewHolder(View view) {
            super(view);
            mTextTitle = view.findViewById(R.id.text_title);
            mTextSubtitle = view.findViewById(R.id.text_subtitle);
            mProgressBar = view.findViewById(R.id.progress_bar);
            mImageTextGradient = view.findViewById(R.id.image_name_gradient);
            mImageCover = view.findViewById(R.id.image_cover);
            mImageLogo = view.findViewById(R.id.image_logo);
            mChannelName = view.findViewById(R.id.channel_name);
            mLogoGradient = view.findViewById(R.id.image_logo_fade);
            mContainerBlocked = view.findViewById(R.id.container_blocked);
            mRecordingIcon = view.findViewById(R.id.recording_icon);
            mSeriesRecordingIcon = view.findViewById(R.id.series_recording_icon);
            mWarningIcon = view.findViewById(R.id.warning_icon);
            mIconGradient = view.findViewById(R.id.image_icon_fade);

            mFlag = view.findViewById(R.id.flag);
            mImageFlag = view.findViewById(R.id.image_flag);
            // The flag background takes the branding highlight colour, set only when the layout
            // has an image_flag view.
            if (mImageFlag != null) {
                mFlag.setBackgroundColor(App.get().getBrandingUtil().getThemeConfig().getHighlightColor(view.getContext()));
            }

            // The is_tablet resource selects the tablet variant of the poster width.
            boolean isTablet = view.getContext().getResources().getBoolean(R.bool.is_tablet);

            if(mDataType == DATA_VOD)
                mPosterWidth = isTablet ? view.getContext().getResources().getString(R.string.poster_vod_swimlane_tablet) :
                        view.getContext().getResources().getString(R.string.poster_vod_swimlane);
            else
                mPosterWidth = isTablet ? view.getContext().getResources().getString(R.string.poster_home_swimlane_tablet) :
                        view.getContext().getResources().getString(R.string.poster_home_swimlane);
        }

        public void setup(UserMediaInfo mediaInfo) {
            // The listener is replaced on every bind so the click reports the media currently
            // shown, not the one from an earlier bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(v, mediaInfo);
                    }
                }
            });

            // The VOD path is chosen by mediaVendor being non-null, whatever the adapter's data
            // type is.
            if (mediaInfo.mediaVendor != null)
                setupVodMedia(mediaInfo);
            else
                setupTvEvent(mediaInfo);
        }

        /**
         * Loads the poster by media id; on failure the tile shows the title text instead of an
         * image, and on success only the cover is made visible.
         */
        private void fetchVodPoster(UserMediaInfo mediaInfo){
            App.get().getImageLoader().
                    fetchVodImage(mVodDataManager.getVendorImagePath(mediaInfo.mediaVendor),
                            mediaInfo.mediaID, mPosterWidth, false).into(mImageCover,
                    new Callback() {
                        @Override
                        public void onSuccess() {
                            mImageCover.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            mTextTitle.setText(mediaInfo.title);
                            mTextTitle.setVisibility(View.VISIBLE);
                        }
                    });
        }

        /**
         * Tries the series image first and falls back to fetchVodPoster on error, so a failed
         * series image costs a second request, and the title text appears only if both fail.
         */
        private void fetchVodSeries(UserMediaInfo mediaInfo){
            App.get().getImageLoader().fetchVodSeriesImage(mVodDataManager.getVendorImagePath(mediaInfo.mediaVendor),
                    mediaInfo.seriesID, mPosterWidth, false).into(mImageCover,
                    new Callback() {
                        @Override
                        public void onSuccess() {
                            mImageCover.setVisibility(View.VISIBLE);
                            mImageTextGradient.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            fetchVodPoster(mediaInfo);
                        }
                    });
        }

        /**
         * Title and flag are hidden first because the holder may still show a previous item; the
         * image request is asynchronous and reveals them from its callbacks.
         */
        public void setupVodMedia(UserMediaInfo mediaInfo){
            mTextTitle.setVisibility(View.INVISIBLE);
            mFlag.setVisibility(View.INVISIBLE);

            if(mediaInfo.seriesID != null && !mediaInfo.seriesID.isEmpty())
                fetchVodSeries(mediaInfo);
            else
                fetchVodPoster(mediaInfo);

            // Subscribed takes precedence: an item both subscribed and purchased shows the play
            // flag, not the check flag.
            if (mediaInfo.isSubscribed) {
                mFlag.setVisibility(View.VISIBLE);
                mImageFlag.setImageResource(R.drawable.all_play_flag_icon);
            }
            else if (mediaInfo.isPurchased) {
                mFlag.setVisibility(View.VISIBLE);
                mImageFlag.setImageResource(R.drawable.all_check_flag_icon);
            }
        }

        public void setupTvEvent(final UserMediaInfo mediaInfo) {
            // Recording and warning icons start hidden on each bind and are re-shown below only
            // when the recording data calls for them.
            mIconGradient.setVisibility(View.INVISIBLE);
            mSeriesRecordingIcon.setVisibility(View.GONE);
            mRecordingIcon.setVisibility(View.GONE);
            mWarningIcon.setVisibility(View.GONE);

            // Blocked items keep these empty values, so they show no title and the subtitle is
            // hidden.
            String subtitle = "";
            String title = "";
            if (mediaInfo.isBlocked) {
                // Blocked tiles skip the image request entirely; the cover is cleared and given a
                // translucent black background under the blocked container.
                mImageCover.setImageDrawable(null);
                mImageCover.setBackgroundColor(itemView.getResources().getColor(R.color.black_alpha_60));
                mImageTextGradient.setVisibility(View.INVISIBLE);
                mContainerBlocked.setVisibility(View.VISIBLE);
            } else {
                title = mediaInfo.title;
                // When the formatter returns an empty string the subtitle view is hidden below.
                subtitle = FormatterUtils.formatSeasonEpisodeTitleForSeries(mediaInfo.season, mediaInfo.episodeNum, mediaInfo.episodeName);
                App.get().getImageLoader().fetchTVEventImage(mediaInfo.mediaID, mediaInfo.posterID,
                                mPosterWidth)
                        .into(mImageCover, new Callback() {
                            @Override
                            public void onSuccess() {
                                mImageCover.setVisibility(View.VISIBLE);
                                mImageTextGradient.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                mImageCover.setVisibility(View.INVISIBLE);
                                mImageTextGradient.setVisibility(View.INVISIBLE);
                            }
                        });
                mContainerBlocked.setVisibility(View.GONE);
            }

            CharSequence previousTitle = mTextTitle.getText();
            // The fade runs only when the text actually changes: rebinding the same title sets it
            // at full opacity, while a reused holder switching titles fades the new text in over
            // 500 ms.
            if(previousTitle != null && !previousTitle.toString().equals(title)) {
                mTextTitle.setAlpha(0);
                mTextTitle.setText(title);
                mTextTitle.animate().alpha(1).setDuration(500).start();
            }
            else {
                mTextTitle.setText(title);
                mTextTitle.setAlpha(1);
            }

            if (subtitle.isEmpty()) {
                mTextSubtitle.setVisibility(View.GONE);
            }
            else {
                mTextSubtitle.setVisibility(View.VISIBLE);
                CharSequence previousSubtitle = mTextSubtitle.getText();

                // Same rule as the title: only a changed subtitle fades in over 500 ms.
                if(previousSubtitle != null && !previousSubtitle.toString().equals(subtitle)) {
                    mTextSubtitle.setAlpha(0);
                    mTextSubtitle.setText(subtitle);
                    mTextSubtitle.animate().alpha(1).setDuration(500).start();
                }
                else {
                    mTextSubtitle.setText(subtitle);
                    mTextSubtitle.setAlpha(1);
                }
            }

            // Both stay hidden until the logo request finishes; on failure the channel name text
            // replaces the logo.
            mLogoGradient.setVisibility(View.INVISIBLE);
            mChannelName.setVisibility(View.INVISIBLE);

            App.get().getImageLoader().fetchChannelIcon(mediaInfo.channelId).into(mImageLogo, new Callback() {
                @Override
                public void onSuccess() {
                    mImageLogo.setVisibility(View.VISIBLE);
                    mLogoGradient.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    mImageLogo.setVisibility(View.INVISIBLE);
                    mChannelName.setText(mediaInfo.channelName);
                    mChannelName.setVisibility(View.VISIBLE);
                }
            });

            // Looked up for every TV tile, since both branches below show recording icons from it;
            // it may be null when no recording matches.
            UserRecordingInfo recordingInfo = mDvrDataManager.getRecordingByMediaId(mediaInfo.mediaID);
            if(mDataType == DATA_RECORDING) {
                if(recordingInfo != null) {
                    // A bookmark above zero shows the watched percentage on a 0 to 100 scale;
                    // otherwise the bar is hidden.
                    if (recordingInfo.bookmark > 0) {
                        mProgressBar.setVisibility(View.VISIBLE);
                        mProgressBar.setMax(100);
                        mProgressBar.setProgress(recordingInfo.getWatchedPercentage());
                    } else mProgressBar.setVisibility(View.INVISIBLE);

                    // A warning appears when the recording has an error, its event is not
                    // subscribed, or the DVR manager reports it blocked; it shares the icon
                    // gradient with the in-progress icons.
                    if (recordingInfo.hasError() || !recordingInfo.tvEvent.isSubscribed ||
                            mDvrDataManager.isRecordingBlocked(recordingInfo)) {
                        mIconGradient.setVisibility(View.VISIBLE);
                        mWarningIcon.setVisibility(View.VISIBLE);
                    }

                    // An in-progress recording shows the series icon when it was created by a
                    // series rule and the single-recording icon otherwise.
                    if (recordingInfo.isInProgress()) {
                        mIconGradient.setVisibility(View.VISIBLE);
                        if (mediaInfo.isCreateBySeries())
                            mSeriesRecordingIcon.setVisibility(View.VISIBLE);
                        else mRecordingIcon.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // For non-recording rows the bar follows the airing time, every second. It is
                // hidden below 0 and at or past the maximum. An update at the maximum stops the
                // bar and reports the item's end, once.
                mProgressBar.setProgressListener(new BaseLTVProgressBar.ProgressListener() {
                    @Override
                    public void onProgressUpdate(int progress) {
                        mProgressBar.setVisibility(progress >= 0 && progress < mProgressBar.getMax() ? View.VISIBLE : View.INVISIBLE);

                        if (progress == mProgressBar.getMax()) {
                            mProgressBar.stop();
                            if(mProgressListener != null)
                                mProgressListener.onEnd(mediaInfo);
                        }
                    }
                });

                // Started before setup, whose update stops it again for an item that has ended.
                mProgressBar.startUpdate();
                // The bar gets the start time and a duration of end minus start, cast to int, in
                // the same units as the two timestamps.
                mProgressBar.setup(mediaInfo.startDateTime, (int) (mediaInfo.endDateTime - mediaInfo.startDateTime));

                // Non-recording rows show the same in-progress icons as recording rows but never
                // the warning icon.
                if(recordingInfo != null && recordingInfo.isInProgress()) {
                    mIconGradient.setVisibility(View.VISIBLE);

                    if (mediaInfo.isCreateBySeries())
                        mSeriesRecordingIcon.setVisibility(View.VISIBLE);
                    else
                        mRecordingIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Holds no data of its own; only its click behaviour is set when bound.
     */
    protected class ViewHolderMore extends RecyclerView.ViewHolder {
        public ViewHolderMore(View view) {
            super(view);
        }

        public void setup() {
            // Replaced on every bind, like the item listener, and the listener field is read at
            // click time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnMoreItemClickListener != null) {
                        mOnMoreItemClickListener.onClick(v);
                    }
                }
            });
        }
    }
}
