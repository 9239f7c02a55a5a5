/*
 * Drives the record options page for a DVR recording: it decides which options to show, tracks the
 * user's choices and turns taps into action codes for a listener. bind must run first to look up
 * the views and attach click and switch listeners. updateView then stores the media and recording
 * and picks a layout for one of three cases: series mode, an existing recording, or nothing
 * recorded yet. The series switch, the new-episodes switch and the buffer setters then change the
 * record button's text and its tag. On a record tap, onClick reads that tag as the action and
 * passes it to the listener with the buffer values and the first-run flag.
 */
package com.rentaria.elevate.mobile.ui.dvr.view.widget.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.ui.dvr.view.utils.BufferOptionUtils;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserRecordingInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserSeriesRecordingInfo;
import com.rentaria.elevate.mobile.ui.widgets.CustomSwitch;
import com.rentaria.elevate.mobile.utils.DateUtils;
import com.rentaria.elevate.mobile.utils.FormatterUtils;
import com.squareup.picasso.Callback;

import javax.inject.Inject;

/**
 * Acts as the click listener for every option button and as the change listener for the series
 * switch. The record button's Integer tag always holds the action that a tap on it will report.
 */
public class RecordOptionPageViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView mTextViewTitle;
    private TextView mTextViewTitleSub;
    private TextView mTextViewDateTimeChanel;
    private TextView mTextViewChanel;
    private TextView mTextViewRecord;

    private View mOptionsContainer;
    private View mSeriesOptionContainer;
    private CustomSwitch mSeriesOptionSelection;
    private View mNewEpisodesOnlyOptionContainer;
    private CustomSwitch mNewEpisodesOnlyOptionSelection;
    private View mModifyEpisodeContainer;
    private TextView mModifyEpisode;
    private TextView mCancelSeries;
    private View mModifySeriesContainer;
    private TextView mDeleteAllRecordings;
    private TextView mDeleteAllRecordingsMessage;

    private TextView mStartRecordingBufferOption;
    private TextView mStartRecordingBufferValue;
    private TextView mStopRecordingBufferOption;
    private TextView mStopRecordingBufferValue;
    private View mBufferOptionContainer;
    /**
     * Buffer values last applied by setPreRecordingBufferValue and setPostRecordingBufferValue.
     * onClick reports them on a record tap or a buffer-selection tap.
     */
    private int mPreBuffer = 0;
    private int mPostBuffer = 0;

    private ImageView mImageViewPoster;
    private ImageView mDvrIcon;
    private View mModifySeriesDivider;

    /**
     * Filled by RecordOptionPageViewHolder_MembersInjector after construction, not by the
     * constructor.
     */
    @Inject
    DvrDataManager mDvrDataManager;

    /**
     * Both are set by updateView and read by the click and switch handlers, so updateView must run
     * before any tap. A null mRecordingInfo means no recording was passed, and the page then
     * offers recording rather than editing.
     */
    private UserMediaInfo mMediaInfo;
    private UserRecordingInfo mRecordingInfo;
    private boolean isTablet;

    /**
     * While this is null, onClick ignores every tap.
     */
    private RecordOptionActionListener mListener;

    public RecordOptionPageViewHolder(boolean isTablet) {
        this.isTablet = isTablet;
    }

    /**
     * Any view not matched below reports ACTION_CLOSE with zero buffers and the first-run flag
     * false.
     */
    @Override
    public void onClick(View view) {
        if(mListener != null){
            int action = RecordOptionActionListener.ACTION_CLOSE;
            int preBuffer = 0;
            int postBuffer = 0;
            boolean isSeriesFirstRunOnly = false;
            if(view == mModifyEpisode){
                // The tag must already be set by updateView or a switch handler, because the cast
                // unboxes an Integer.
                action = (int)mModifyEpisode.getTag();
            }else if (view == mTextViewRecord){
                action = (int)mTextViewRecord.getTag();
                // The new-episodes-only flag is sent only with series record or series save
                // actions; every other action sends false.
                if(action == RecordOptionActionListener.ACTION_RECORD_SERIES || action == RecordOptionActionListener.ACTION_SAVE_SERIES){
                    isSeriesFirstRunOnly = mNewEpisodesOnlyOptionSelection.isChecked();
                }
                preBuffer = mPreBuffer;
                postBuffer = mPostBuffer;

            }else if(view == mCancelSeries){
                action = RecordOptionActionListener.ACTION_CANCEL_SERIES;
            } else if(view == mDeleteAllRecordings || view == mDeleteAllRecordingsMessage){
                action = RecordOptionActionListener.ACTION_DELETE_ALL_SERIES_RECORDING;
            } else if(view == mStartRecordingBufferOption || view == mStartRecordingBufferValue){
                // The start buffer can be chosen when the series switch is on, or when the program
                // is in the future and has either no recording or only a scheduled one. In any
                // other case, such as a past program with a completed recording, the tap returns
                // without calling the listener.
                if(mSeriesOptionSelection.isChecked() || (mMediaInfo.isFutureProgram() &&(mRecordingInfo == null || mRecordingInfo.isSchedule()))){
                    action = RecordOptionActionListener.ACTION_SELECT_START_BUFFER;
                    preBuffer = mPreBuffer;
                } else {
                    return;
                }

            }else if(view == mStopRecordingBufferOption || view == mStopRecordingBufferValue){
                // Unlike the start buffer, there is no future-program check here, so a program
                // already airing with no recording can still pick a stop buffer.
                if(mSeriesOptionSelection.isChecked() || (mRecordingInfo == null || mRecordingInfo.isSchedule() ) ) {
                    action = RecordOptionActionListener.ACTION_SELECT_STOP_BUFFER;
                    postBuffer = mPostBuffer;
                } else {
                    return;
                }
            }
            mListener.onAction(action, preBuffer, postBuffer, isSeriesFirstRunOnly);
        }
    }

    /**
     * Handles the series switch. When it is turned on, the page shows the series poster and the
     * new-episodes option, and the record action becomes ACTION_RECORD_SERIES whether the label
     * reads Save or Record series. When it is turned off, the page goes back to the single-episode
     * state.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if(checked){
            updateImages(mMediaInfo, true);
            if(mRecordingInfo != null){
                mTextViewRecord.setText(R.string.save);
            }else{
                mTextViewRecord.setText(R.string.record_series);
            }
            mNewEpisodesOnlyOptionContainer.setVisibility(View.VISIBLE);
            mTextViewRecord.setTag(RecordOptionActionListener.ACTION_RECORD_SERIES);
            enablePreRecordingBuffer(true);
            enablePostRecordingBuffer(true);
            updateTitleSubView(mMediaInfo, true);
            updateDateTimeChannelView(mMediaInfo, true);
        }else {
            updateImages(mMediaInfo, false);
            if(mRecordingInfo != null){
                mTextViewRecord.setText(R.string.close);
                mTextViewRecord.setTag(RecordOptionActionListener.ACTION_CLOSE);
                mNewEpisodesOnlyOptionContainer.setVisibility(View.GONE);
                // A scheduled recording keeps both buffers editable; one that is in progress or
                // completed greys them out.
                if(mRecordingInfo.isSchedule()){
                    enablePreRecordingBuffer(true);
                    enablePostRecordingBuffer(true);
                }else{
                    enablePreRecordingBuffer(false);
                    enablePostRecordingBuffer(false);
                }
            }else{
                mTextViewRecord.setText(R.string.record_episode);
                mTextViewRecord.setTag(RecordOptionActionListener.ACTION_RECORD_EPISODE);
                mNewEpisodesOnlyOptionContainer.setVisibility(View.GONE);
                if(mMediaInfo.isFutureProgram()){
                    enablePreRecordingBuffer(true);
                    enablePostRecordingBuffer(true);
                }else{
                    enablePreRecordingBuffer(false);
                    enablePostRecordingBuffer(false);
                }
            }
            updateTitleSubView(mMediaInfo, false);
            updateDateTimeChannelView(mMediaInfo, false);
        }
    }

    /**
     * This view can be absent from a layout, so a null view is skipped. Its text joins the day of
     * week and the start-to-end time frame with " | ".
     */
    private void updateDateTimeChannelView(UserMediaInfo media, boolean isSeriesSelected){
        if(mTextViewDateTimeChanel != null) {
            if (isSeriesSelected) {
                mTextViewDateTimeChanel.setVisibility(View.GONE);
            } else {
                mTextViewDateTimeChanel.setVisibility(View.VISIBLE);
                mTextViewDateTimeChanel.setText(
                        FormatterUtils.addSeparatorToStringList(" | ",
                                DateUtils.getDayOfWeek(
                                        mTextViewDateTimeChanel.getContext(),
                                        media.startDateTime),
                                FormatterUtils.formatEventTimeFrame(media.startDateTime,
                                        media.endDateTime)));
            }
        }
    }


    /**
     * Tries the formatted season and episode text first, then media.subTitle, and hides the line
     * if both are empty. On phones, hiding it also resets the title's line limit from the
     * max_title_lines resource.
     */
    private void updateTitleSubView(UserMediaInfo media, boolean isSeriesSelected){
        String tvEventSubTitle =
                FormatterUtils.formatSeasonEpisodeTitleForSeries(media.season, media.episodeNum, media.episodeName);
        if(!isSeriesSelected) {
            mTextViewTitleSub.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(tvEventSubTitle)) {
                mTextViewTitleSub.setText(tvEventSubTitle);
            } else if (!TextUtils.isEmpty(media.subTitle)) {
                mTextViewTitleSub.setText(media.subTitle);
            } else {
                mTextViewTitleSub.setVisibility(View.GONE);
                if (!isTablet)
                    mTextViewTitle.setMaxLines(mTextViewTitle.getContext().getResources().getInteger(R.integer.max_title_lines));
            }
        }else{
            mTextViewTitleSub.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called before updateView, because every view field is looked up here. The
     * new-episodes switch gets its listener later, in updateView, and only when a series recording
     * exists.
     */
    public void bind(View v){
        mImageViewPoster = (ImageView)v.findViewById(R.id.fragment_media_details_image_poster);
        mTextViewTitle = (TextView)v.findViewById(R.id.fragment_media_details_label_title);
        mTextViewTitleSub = (TextView)v.findViewById(R.id.fragment_media_details_label_sub_title);
        mTextViewDateTimeChanel = (TextView) v.findViewById(R.id.fragment_media_details_date);
        mTextViewChanel = (TextView) v.findViewById(R.id.fragment_media_details_channel);
        mOptionsContainer = v.findViewById(R.id.options_container);
        mSeriesOptionContainer = v.findViewById(R.id.series_option_container);
        mNewEpisodesOnlyOptionContainer = v.findViewById(R.id.new_episode_only_option_container);
        mSeriesOptionSelection = (CustomSwitch) v.findViewById(R.id.series_option);
        mNewEpisodesOnlyOptionSelection = (CustomSwitch)v.findViewById(R.id.new_episode_only_option);
        mModifyEpisodeContainer = v.findViewById(R.id.modify_episode_option_container);
        mModifyEpisode = (TextView) v.findViewById(R.id.modify_episode_option);
        mModifySeriesContainer = v.findViewById(R.id.modify_series_option_container);
        mDeleteAllRecordings = (TextView)v.findViewById(R.id.delete_all_recordings_button);
        mDeleteAllRecordingsMessage = (TextView)v.findViewById(R.id.delete_all_recordings_message);
        mModifySeriesDivider = v.findViewById(R.id.series_option_divider);
        mCancelSeries = (TextView)v.findViewById(R.id.cancel_series_button);
        mTextViewRecord = (TextView) v.findViewById(R.id.button_record);

        mStartRecordingBufferOption = (TextView) v.findViewById(R.id.start_buffer_option_button);
        mStartRecordingBufferValue = (TextView) v.findViewById(R.id.start_buffer_option_value);
        mStopRecordingBufferOption = (TextView) v.findViewById(R.id.stop_buffer_option_button);
        mStopRecordingBufferValue = (TextView) v.findViewById(R.id.stop_buffer_option_value);
        mBufferOptionContainer = v.findViewById(R.id.buffer_option_container);
        mDvrIcon = (ImageView)v.findViewById(R.id.fragment_media_details_icon_dvr);

        mTextViewRecord.setOnClickListener(this);
        mModifyEpisode.setOnClickListener(this);
        mDeleteAllRecordings.setOnClickListener(this);
        mDeleteAllRecordingsMessage.setOnClickListener(this);
        mCancelSeries.setOnClickListener(this);
        mSeriesOptionSelection.setOnCheckedChangeListener(this);
        mStartRecordingBufferOption.setOnClickListener(this);
        mStartRecordingBufferValue.setOnClickListener(this);
        mStopRecordingBufferOption.setOnClickListener(this);
        mStopRecordingBufferValue.setOnClickListener(this);

        // The record button's background takes the branding theme's highlight color.
        int backgroundColor =
                App.get().getBrandingUtil().getThemeConfig().getHighlightColor(v.getContext());

        mTextViewRecord.setBackgroundColor(backgroundColor);

    }

    public void setRecordActionListener(RecordOptionActionListener listener){
        this.mListener = listener;
    }

    /**
     * Reads the switch's selected state through isSelected. That state is separate from the
     * checked state used by onClick and onCheckedChanged.
     */
    public boolean isSeriesSelected(){
        return mSeriesOptionSelection.isSelected();
    }

    public boolean isEpisodesOnlySelected(){
        return mNewEpisodesOnlyOptionSelection.isChecked();
    }

    /**
     * Stores the media and recording for the handlers, then lays out either the series view or the
     * episode view. The recording is needed whenever the series has recordings, because the
     * delete-all message reads its event title.
     */
    public void updateView(UserMediaInfo media,
                           UserRecordingInfo recording,
                           final UserSeriesRecordingInfo seriesRecording,
                           boolean isSeriesSelected) {
        mRecordingInfo = recording;
        mMediaInfo = media;
        updateImages(media, isSeriesSelected);

        mTextViewTitle.setText(media.title);
        mTextViewRecord.setVisibility(View.VISIBLE);
        int preBuffer = 0;
        int postBuffer = 0;
        // Series mode hides the buffer and episode controls and shows the modify-series section,
        // and the record button only closes the page.
        if(isSeriesSelected){
            mBufferOptionContainer.setVisibility(View.GONE);
            mOptionsContainer.setVisibility(View.VISIBLE);
            mModifyEpisodeContainer.setVisibility(View.GONE);
            mNewEpisodesOnlyOptionContainer.setVisibility(View.GONE);
            mSeriesOptionContainer.setVisibility(View.GONE);

            mModifySeriesContainer.setVisibility(View.VISIBLE);
            mTextViewRecord.setText(R.string.close);
            mTextViewRecord.setTag(RecordOptionActionListener.ACTION_CLOSE);

            if(seriesRecording != null) {
                mModifySeriesDivider.setVisibility(View.VISIBLE);
                mCancelSeries.setVisibility(View.VISIBLE);
                mCancelSeries.setTag(RecordOptionActionListener.ACTION_CANCEL_SERIES);
                mNewEpisodesOnlyOptionContainer.setVisibility(View.VISIBLE);
                // The switch is set to the saved value before the listener below is attached, so
                // this call does not flip the button to Save.
                mNewEpisodesOnlyOptionSelection.setChecked(seriesRecording.getFirstRunOnly());

                // Compares each toggle with the saved first-run value. For example, if it was
                // saved as true, unchecking shows Save with ACTION_SAVE_SERIES, and checking it
                // again returns to Close.
                mNewEpisodesOnlyOptionSelection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                       if(seriesRecording.getFirstRunOnly() != isChecked){
                           mTextViewRecord.setText(R.string.save);
                           mTextViewRecord.setTag(RecordOptionActionListener.ACTION_SAVE_SERIES);
                       }else{
                           mTextViewRecord.setText(R.string.close);
                           mTextViewRecord.setTag(RecordOptionActionListener.ACTION_CLOSE);
                       }
                    }
                });
            }else{
                mModifySeriesDivider.setVisibility(View.GONE);
                mCancelSeries.setVisibility(View.GONE);
            }

            // Delete-all appears only when the series has at least one recording. The divider's
            // final visibility is decided here, after the cancel-series block above has set it.
            if(seriesRecording != null && seriesRecording.getAllRecordings().size() > 0){
                mModifySeriesDivider.setVisibility(View.VISIBLE);
                mDeleteAllRecordings.setVisibility(View.VISIBLE);
                mDeleteAllRecordingsMessage.setVisibility(View.VISIBLE);
                mDeleteAllRecordings.setTag(RecordOptionActionListener.ACTION_DELETE_ALL_SERIES_RECORDING);
                mDeleteAllRecordingsMessage.setText(mDeleteAllRecordingsMessage.getContext().getString(R.string.delete_all_recordings_message, mRecordingInfo.tvEvent.title));
            }else{
                mModifySeriesDivider.setVisibility(View.GONE);
                mDeleteAllRecordings.setVisibility(View.GONE);
                mDeleteAllRecordingsMessage.setVisibility(View.GONE);
            }

            // In series mode the subtitle line shows the channel number and name.
            mTextViewTitleSub.setText(media.channelNumber + " " + media.channelName);

        }else {
            mBufferOptionContainer.setVisibility(View.VISIBLE);
            updateTitleSubView(media, isSeriesSelected);
            if(mTextViewChanel !=  null) {
                mTextViewChanel.setText(media.channelNumber + " " + media.channelName);
            }
            updateDateTimeChannelView(media, isSeriesSelected);

            // With an existing recording, the buffers start from the recording's values. The
            // series option is offered only if the recording is not completed, the media has a
            // non-empty series ID, and no series recording with an ID exists.
            if(mRecordingInfo != null){
                preBuffer = recording.preBuffer;
                postBuffer = recording.postBuffer;
                if(!recording.isCompleted() && media.seriesID != null && media.seriesID.length() > 0 && (seriesRecording == null || seriesRecording.getId() == null) ){
                    mSeriesOptionContainer.setVisibility(View.VISIBLE);
                }else{
                    mSeriesOptionContainer.setVisibility(View.GONE);
                }
                mOptionsContainer.setVisibility(View.VISIBLE);
                mNewEpisodesOnlyOptionContainer.setVisibility(View.GONE);
                mModifyEpisodeContainer.setVisibility(View.VISIBLE);
                // A scheduled recording offers cancellation and editable buffers, and its icon
                // shows whether a series created it. Any other recording offers deletion, and it
                // shows an icon only while it is not completed.
                if(recording.isSchedule()){
                    mModifyEpisode.setText(R.string.recording_detail_page_cancel_episode);
                    mModifyEpisode.setTag(RecordOptionActionListener.ACTION_CANCEL_SCHEDULE);
                    mDvrIcon.setVisibility(View.VISIBLE);
                    if(recording.createBySeries){
                        mDvrIcon.setImageResource(R.drawable.all_scheduled_series_recording_icon);
                    }else{
                        mDvrIcon.setImageResource(R.drawable.all_scheduled_icon);
                    }
                    enablePreRecordingBuffer(true);
                    enablePostRecordingBuffer(true);
                }else{
                    enablePreRecordingBuffer(false);
                    enablePostRecordingBuffer(false);
                    if(!recording.isCompleted()) {
                        mDvrIcon.setVisibility(View.VISIBLE);
                        if(recording.createBySeries){
                            mDvrIcon.setImageResource(R.drawable.all_series_recording_icon);
                        }else{
                            mDvrIcon.setImageResource(R.drawable.all_recording_icon);
                        }
                    }
                    mModifyEpisode.setText(R.string.delete_recording);
                    mModifyEpisode.setTag(RecordOptionActionListener.ACTION_DELETE_RECORDING);
                }
                mTextViewRecord.setText(R.string.close);
                mTextViewRecord.setTag(RecordOptionActionListener.ACTION_CLOSE);
            }else{
                // With no recording, the series option uses the same series-ID test. If the switch
                // was checked before, setChecked(false) fires onCheckedChanged, which reapplies
                // the unchecked episode state.
                mModifyEpisodeContainer.setVisibility(View.GONE);
                if(media.seriesID != null && media.seriesID.length() != 0 && (seriesRecording == null || seriesRecording.getId() == null)){
                    mOptionsContainer.setVisibility(View.VISIBLE);
                    mSeriesOptionContainer.setVisibility(View.VISIBLE);
                    mSeriesOptionSelection.setChecked(false);
                    mNewEpisodesOnlyOptionContainer.setVisibility(View.GONE);
                    mSeriesOptionContainer.setVisibility(View.VISIBLE);
                    mTextViewRecord.setText(R.string.record_episode);
                    mTextViewRecord.setTag(RecordOptionActionListener.ACTION_RECORD_EPISODE);
                }else{
                    mOptionsContainer.setVisibility(View.VISIBLE);
                    mNewEpisodesOnlyOptionContainer.setVisibility(View.GONE);
                    mTextViewRecord.setText(R.string.record_episode);
                    mTextViewRecord.setTag(RecordOptionActionListener.ACTION_RECORD_EPISODE);
                    mSeriesOptionContainer.setVisibility(View.GONE);
                }

                // A program that is not in the future keeps only the stop buffer enabled. This
                // matches onClick, which ignores start-buffer taps unless the program is in the
                // future or the series switch is on.
                if(mMediaInfo.isFutureProgram()) {
                    enablePreRecordingBuffer(true);
                    enablePostRecordingBuffer(true);
                }else{
                    enablePreRecordingBuffer(false);
                    enablePostRecordingBuffer(true);
                }
            }

            // These run after the record button is set to Close. With an existing recording they
            // apply its own values, for example preBuffer 2 against a recorded 2, so nothing
            // differs and Close stays. With no recording both values are 0.
            setPreRecordingBufferValue(preBuffer);
            setPostRecordingBufferValue(postBuffer);
        }
    }

    /**
     * Only the text colors change here. Whether a buffer tap does anything is decided separately
     * in onClick.
     */
    private void enablePreRecordingBuffer(boolean enable){
        if(enable){
            mStartRecordingBufferOption.setTextColor(mStartRecordingBufferOption.getContext().getResources().getColor(R.color.white));
            mStartRecordingBufferValue.setTextColor(mStartRecordingBufferOption.getContext().getResources().getColor(R.color.white_alpha_80));
        }else{
            mStartRecordingBufferOption.setTextColor(mStartRecordingBufferOption.getContext().getResources().getColor(R.color.white_alpha_27));
            mStartRecordingBufferValue.setTextColor(mStartRecordingBufferOption.getContext().getResources().getColor(R.color.white_alpha_27));
        }
    }

    private void enablePostRecordingBuffer(boolean enable){

        if(enable){
            mStopRecordingBufferOption.setTextColor(mStopRecordingBufferOption.getContext().getResources().getColor(R.color.white));
            mStopRecordingBufferValue.setTextColor(mStopRecordingBufferOption.getContext().getResources().getColor(R.color.white_alpha_80));
        }else{
            mStopRecordingBufferOption.setTextColor(mStopRecordingBufferOption.getContext().getResources().getColor(R.color.white_alpha_27));
            mStopRecordingBufferValue.setTextColor(mStopRecordingBufferOption.getContext().getResources().getColor(R.color.white_alpha_27));
        }
    }

    /**
     * Stores the value and shows the text that BufferOptionUtils produces for it. If a recording
     * exists and the value differs from the recording's preBuffer, the record button turns into
     * Save with ACTION_SAVE.
     */
    public void setPreRecordingBufferValue(int preBufferValue){
        mPreBuffer = preBufferValue;
        String outputText = BufferOptionUtils.getBufferText(mStartRecordingBufferValue.getContext(), BufferOptionUtils.TYPE_START_BUFFER, mPreBuffer);
        mStartRecordingBufferValue.setText(outputText);
        if(mRecordingInfo != null && mPreBuffer != mRecordingInfo.preBuffer){
            mTextViewRecord.setText(R.string.save);
            mTextViewRecord.setTag(RecordOptionActionListener.ACTION_SAVE);
        }
    }

    /**
     * Works like setPreRecordingBufferValue, but compares against the recording's postBuffer and
     * updates the stop-buffer label.
     */
    public void setPostRecordingBufferValue(int postBufferValue){
        mPostBuffer = postBufferValue;
        String outputText = BufferOptionUtils.getBufferText(mStopRecordingBufferValue.getContext(), BufferOptionUtils.TYPE_STOP_BUFFER, mPostBuffer);
        mStopRecordingBufferValue.setText(outputText);
        if(mRecordingInfo != null && mPostBuffer != mRecordingInfo.postBuffer){
            mTextViewRecord.setText(R.string.save);
            mTextViewRecord.setTag(RecordOptionActionListener.ACTION_SAVE);
        }
    }
    /**
     * Skipped when media is null. The poster size string depends on tablet or phone. Series mode
     * loads the series image by seriesID; otherwise the event image is loaded by media and poster
     * IDs. Both callbacks do nothing.
     */
    private void updateImages(UserMediaInfo media, boolean isSeriesSelected) {
        if(media == null){
            return;
        }

        String poster = mImageViewPoster.getContext().getResources()
                .getString(
                        isTablet ? R.string.poster_details_tablet : R.string.poster_details
                );
        if (isSeriesSelected) {
            App.get().getImageLoader()
                    .fetchSeriesImage(media.seriesID, poster)
                    .into(mImageViewPoster, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
        } else {
            App.get().getImageLoader()
                    .fetchTVEventImage(
                            media.mediaID,
                            media.posterID,
                            poster)
                    .into(mImageViewPoster, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });

        }
    }

    /**
     * Codes passed to onAction. The preBuffer and postBuffer arguments carry values only for
     * record taps and the matching buffer-selection tap; in every other case they are 0. The flag
     * is true only for series record or save when the new-episodes switch is checked.
     */
    public interface RecordOptionActionListener{
        int ACTION_RECORD_EPISODE = 0;
        int ACTION_RECORD_SERIES = 1;
        int ACTION_CANCEL_SCHEDULE = 2;
        int ACTION_STOP_RECORDING = 3;
        int ACTION_DELETE_RECORDING = 4;
        int ACTION_DELETE_ALL_SERIES_RECORDING = 5;
        int ACTION_CANCEL_SERIES = 6;
        int ACTION_CLOSE = 7;
        int ACTION_SELECT_START_BUFFER = 8;
        int ACTION_SELECT_STOP_BUFFER = 9;
        int ACTION_SAVE = 10;
        int ACTION_SAVE_SERIES = 11;
        void onAction(int action, int preBuffer, int postBuffer, boolean isSeriesFirstRunOnlyEnabled);
    }
}
