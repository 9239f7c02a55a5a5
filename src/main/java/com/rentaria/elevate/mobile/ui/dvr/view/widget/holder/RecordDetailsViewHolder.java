package com.rentaria.elevate.mobile.ui.dvr.view.widget.holder;

import android.view.View;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.ui.dvr.view.utils.DvrExpiryUtils;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserRecordingInfo;
import com.rentaria.elevate.mobile.ui.media.dashboard.view.widget.holder.DetailPageViewHolder;

/**
 * The details page of a recording (RecordDetailsActivity). On top of the programme details it
 * shows the recording's own state, with the same rules as DetailsRecordingFragment: how far it
 * was watched, resume or play from start instead of the live buttons, the expiry while a retention
 * window is set, and a warning when it is blocked, failed or its channel is not subscribed.
 */
public class RecordDetailsViewHolder extends DetailPageViewHolder {

    public RecordDetailsViewHolder(View rootView, boolean isTablet, SourceContext context) {
        super(rootView, isTablet, context);
    }

    /**
     * The recording is looked up by the media ID; without one only the programme details show.
     */
    @Override
    public void onMediaUpdated(UserMediaInfo mediaInfo) {
        super.onMediaUpdated(mediaInfo);
        UserRecordingInfo recording = mDvrDataManager.getRecordingByMediaId(mediaInfo.mediaID);
        if (recording == null) {
            return;
        }
        // A recording is never watched live.
        setVisibility(mTextViewWatch, false);
        setVisibility(mTextViewWatchAfterRestart, false);

        baseProgressBar.stop();
        baseProgressBar.setMax(100);
        baseProgressBar.setProgress(recording.getWatchedPercentage());
        baseProgressBar.setVisibility(View.VISIBLE);

        boolean playable = recording.tvEvent.isSubscribed && recording.playable;
        boolean watchedToEnd = recording.isWatchedToEnd();
        // Resume plays from the bookmark; without one the same button reads Play.
        setVisibility(mTextViewResume, playable && !watchedToEnd);
        setVisibility(mTextViewPlayFromStart, playable && (watchedToEnd || recording.bookmark > 0));
        if (mTextViewResume != null) {
            mTextViewResume.setText(recording.bookmark > 0
                    ? R.string.fragment_media_details_button_resume : R.string.fragment_media_details_button_play);
        }

        if (mTextViewExpiry != null) {
            boolean showExpiry = mDvrDataManager.getDvrRetentionWindow() > 0 && !recording.isSchedule();
            mTextViewExpiry.setVisibility(showExpiry ? View.VISIBLE : View.GONE);
            if (showExpiry) {
                mTextViewExpiry.setText(DvrExpiryUtils.formatExpiryText(mTextViewExpiry.getContext(), recording.getTimeToExpirySec()));
            }
        }

        updateWarning(recording);
    }

    /**
     * Message order: parental block, then the recording's error, then the unsubscribed channel.
     */
    private void updateWarning(UserRecordingInfo recording) {
        boolean blocked = mDvrDataManager.isRecordingBlocked(recording);
        boolean warn = blocked || recording.hasError() || !recording.tvEvent.isSubscribed;
        setVisibility(mWarningIcon, warn);
        setVisibility(mWarningMessageContainer, warn);
        if (!warn || mWarningText == null) {
            return;
        }
        if (blocked) {
            mWarningText.setText(recording.isSchedule()
                    ? R.string.dvr_warning_parcon_schedule : R.string.dvr_warning_parcon_recording);
        } else if (recording.hasError()) {
            if (recording.errorCode == UserRecordingInfo.ERROR_QUOTA) {
                mWarningText.setText(R.string.dvr_warning_quota_error);
            } else if (recording.errorCode == UserRecordingInfo.ERROR_EVENTNOTAIR) {
                mWarningText.setText(recording.isSchedule()
                        ? R.string.dvr_warning_schedule_event_not_air_error : R.string.dvr_warning_recording_event_not_air_error);
            } else {
                mWarningText.setText(mWarningText.getContext().getString(R.string.dvr_warning_generic_error)
                        .replace("{OP_NUMBER}", mOperatorContact.getPhoneNumberTechSupport()));
            }
        } else {
            mWarningText.setText(R.string.dvr_warning_unsubsribed_channel_series);
        }
    }

    /**
     * Layouts may leave any of these views out.
     */
    private static void setVisibility(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
