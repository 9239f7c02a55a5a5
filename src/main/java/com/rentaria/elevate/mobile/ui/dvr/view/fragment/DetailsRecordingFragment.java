/*
 * Shows a DVR recording inside the EPG event details screen and lets the user play, resume,
 * reschedule or delete it. The recording comes in through setRecording, and updatePage re-reads it
 * from DvrDataManager. onDetailsLoaded then sets the progress bar, the play buttons, the expiry
 * text and a warning from that recording's state. Any path that finds no recording hides the
 * fragment through dismiss instead of removing it. A delete runs asynchronously and is tracked in
 * mDeleteSubscription so that onDestroyView can cancel it.
 */
package com.rentaria.elevate.mobile.ui.dvr.view.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.commons.entities.OperatorContact;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.epg.fragments.EpgEventDetailsFragment;
import com.rentaria.elevate.mobile.logging.report.PageLog;
import com.rentaria.elevate.mobile.ui.dialogs.Dialogs;
import com.rentaria.elevate.mobile.ui.dvr.view.dialogs.RecordOptionDialog;
import com.rentaria.elevate.mobile.ui.dvr.view.utils.DvrExpiryUtils;
import com.rentaria.elevate.mobile.ui.media.base.BaseDetailsViewHolder;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserRecordingInfo;
import com.rentaria.elevate.mobile.ui.widgets.LoadingIndicatorView;
import com.rentaria.elevate.mobile.ui.widgets.progress.LTVProgressBar;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DetailsRecordingFragment extends EpgEventDetailsFragment {

    public static final String TAG = DetailsRecordingFragment.class.getCanonicalName();

    @Inject
    DvrDataManager mDvrDataManager;
    @Inject
    OperatorContact mOperatorContact;

    private TextView mEventTimeframe;
    private TextView mTextViewResume;
    private TextView mTextViewWatch;
    private TextView mTextViewPlayFromStart;
    private LTVProgressBar baseProgressBar;
    /**
     * The recording being shown. Null means there is nothing to show. It is replaced by fresh
     * lookups in updatePage and after the record dialog closes, and the button listeners
     * dereference it without a null check.
     */
    UserRecordingInfo mRecording;
    LoadingIndicatorView mLoadingIndicatorView;
    private ImageView mWarningIconView;
    private View mWarningDetailsView;
    private TextView mWarningTextView;
    /**
     * Holds only the pending delete, so onDestroyView can cancel it. The bookmark reset in
     * clearRecordingBookmark is not tracked here.
     */
    private Subscription mDeleteSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before delegating to super.onCreateView, so the context is already DVR while the
        // base class builds the view.
        mContext = BaseDetailsViewHolder.SourceContext.DVR;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Injection runs before super.onViewCreated, so the injected managers are already set when
        // the base class's setup runs.
        App.get().getAppComponent().inject(this);
        super.onViewCreated(view, savedInstanceState);
        // The shadow and close button may be absent from the layout, hence the null checks. The
        // lookups below have no checks, and onDetailsLoaded calls setVisibility on them directly.
        View shadow = view.findViewById(R.id.view_shadow);
        if (shadow != null) {
            shadow.setVisibility(View.GONE);
        }
        View closeBtn = view.findViewById(R.id.event_details_button_close);
        if (closeBtn != null) {
            closeBtn.setVisibility(View.GONE);
        }
        mLoadingIndicatorView = (LoadingIndicatorView) view.findViewById(R.id.container_loading_overlay);
        mTextViewResume = (TextView) view.findViewById(R.id.button_resume);
        mTextViewWatch = (TextView) view.findViewById(R.id.button_watch);
        mTextViewPlayFromStart = (TextView) view.findViewById(R.id.button_play_from_start);
        baseProgressBar = (LTVProgressBar) view.findViewById(R.id.progress_play);
        mEventTimeframe = (TextView) view.findViewById(R.id.tv_event_timeframe);
        mWarningIconView = (ImageView) view.findViewById(R.id.iv_icon_warning);
        mWarningDetailsView = view.findViewById(R.id.warning_details);
        mWarningTextView = (TextView) view.findViewById(R.id.warning_text);
        // A blocked recording shows the content-blocked dialog instead of playing. Otherwise
        // playback starts at the stored bookmark offset.
        mViewHolder.setResumeClickListener(v -> {
            // resume/watch should play from bookmark
            if (mDvrDataManager.isRecordingBlocked(mRecording)) {
                Dialogs.showContentBlocked(getActivity());
            }
            else {
                mInteractionListener.goPlayRecording(mUserMediaInfo, mRecording.bookmark);
            }
        });
        mViewHolder.setPlayFromStartClickListener(v -> {
            if (mDvrDataManager.isRecordingBlocked(mRecording)) {
                Dialogs.showContentBlocked(getActivity());
            }
            else {
                // The reset is fire-and-forget: playback starts at offset 0 at once and does not
                // wait for the server-side bookmark to be cleared.
                clearRecordingBookmark();
                // play-from-start should NOT play from bookmark
                mInteractionListener.goPlayRecording(mUserMediaInfo, 0);
            }
        });
        mViewHolder.setRecordClickListener(v -> {
            RecordOptionDialog dialog = RecordOptionDialog.getInstance(mUserMediaInfo, false);
            dialog.show(getFragmentManager(), "RecordOptionDialog");
            // Forces the show transaction to run now, so the dialog is attached before its dismiss
            // listener is set.
            getFragmentManager().executePendingTransactions();
            dialog.setOnDismissListener(new RecordOptionDialog.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // After the dialog closes, the recording is looked up again by media id. A
                    // null result means it no longer exists, so the fragment hides itself.
                    mRecording = mDvrDataManager.getRecordingByMediaId(mUserMediaInfo.mediaID);
                    if (mRecording == null) {
                        dismiss();
                    }
                }
            });
        });
        mViewHolder.setDeleteRecordClickListener(v -> {
            // Delete requests are ignored while no recording is set.
            if (mRecording != null) {
                Dialogs.showDeleteRecordingAlert(getActivity(), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The overlay stays up until onNext or onError hides it. onCompleted
                        // leaves it alone.
                        mLoadingIndicatorView.show();
                        // deleteRecording runs on the io scheduler and reports back on the main
                        // thread. The subscription is stored so that onDestroyView can cancel it
                        // before callbacks touch a destroyed view.
                        mDeleteSubscription = mDvrDataManager
                                .deleteRecording(mRecording.recordingID)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<DvrDataManager.DvrDataResult>() {

                                    @Override
                                    public void onCompleted() {
                                        /**
                                         * do nothing
                                         */
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        e.printStackTrace();
                                        mLoadingIndicatorView.hide();
                                        // -1 is passed because an exception carries no server
                                        // error code. The cast requires the host activity to
                                        // implement PageLog.
                                        Dialogs.showCommonError(getActivity(), -1, (PageLog) getActivity());
                                    }

                                    @Override
                                    public void onNext(DvrDataManager.DvrDataResult dvrDataResult) {
                                        mLoadingIndicatorView.hide();
                                        // On success the fragment hides itself. On failure the
                                        // result's errorCode goes to the common error dialog.
                                        if (dvrDataResult.success) {
                                            dismiss();
                                        }
                                        else {
                                            Dialogs.showCommonError(getActivity(), dvrDataResult.errorCode, (PageLog) getActivity());
                                        }
                                    }
                                });
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancels an in-flight delete so that its callbacks, which use getActivity and the
        // overlay, do not run after the view is gone.
        if (mDeleteSubscription != null) {
            mDeleteSubscription.unsubscribe();
            mDeleteSubscription = null;
        }
        super.onDestroyView();
    }

    @Override
    public void updatePage() {
        // Resets the buttons and refreshes the channel, then re-reads the recording by id. If that
        // lookup returns null, mRecording is cleared and the details are not reloaded.
        mViewHolder.resetButtons();
        updateChannel();
        if (mRecording != null) {
            mRecording = mDvrDataManager.getRecordingById(mRecording.recordingID);
            if (mRecording != null) {
                onDetailsLoaded(mRecording.tvEvent);
            }
        }
    }

    /**
     * Called when the event details are loaded
     */
    @Override
    public void onDetailsLoaded(UserMediaInfo event) {
        super.onDetailsLoaded(event);
        // Watch is always hidden for recordings. Play-from-start and both warning views start
        // hidden on every call, and only the branches below turn them back on, so stale state from
        // an earlier refresh does not persist.
        mTextViewWatch.setVisibility(View.GONE); // not visible for DVR
        mTextViewPlayFromStart.setVisibility(View.GONE);
        mWarningIconView.setVisibility(View.GONE);
        mWarningDetailsView.setVisibility(View.GONE);
        if (mRecording != null) {
            baseProgressBar.stop();
            // A maximum of 100 lets the watched percentage be used directly as the progress value.
            baseProgressBar.setMax(100);
            baseProgressBar.setProgress(mRecording.getWatchedPercentage());
            baseProgressBar.setVisibility(View.VISIBLE);

            // video sub?
            if (mRecording.tvEvent.isSubscribed) {
                if (mRecording.playable) {
                    if (mRecording.isWatchedToEnd()) {
                        mTextViewResume.setVisibility(View.GONE);
                        mTextViewPlayFromStart.setVisibility(View.VISIBLE);
                    }
                    else {
                        mTextViewResume.setVisibility(View.VISIBLE);
                        if (mRecording.bookmark > 0) {
                            // only if there's bookmark
                            mTextViewPlayFromStart.setVisibility(View.VISIBLE);
                            // The label is set back explicitly because an earlier call with
                            // bookmark 0 may have changed it to Play.
                            mTextViewResume.setText(R.string.fragment_media_details_button_resume); // set txt back to resume
                        }
                        else {
                            mTextViewResume.setText(R.string.fragment_media_details_button_play);
                        }
                    }
                }
            }

            // Update "Expires" text if the retention window is not zero
            if (mEventTimeframe != null) {
                // With a positive retention window, a non-schedule recording shows expiry text
                // built from its seconds-to-expiry. With a zero window, a completed recording gets
                // an empty timeframe. In every other case the text set by the base class is kept.
                if (mDvrDataManager.getDvrRetentionWindow() > 0) {
                    if (!mRecording.isSchedule()) {
                        mEventTimeframe.setText(
                                DvrExpiryUtils.formatExpiryText(mEventTimeframe.getContext(), mRecording.getTimeToExpirySec()));
                    }
                }
                else if (mRecording.isCompleted()) {
                    // it's completed and we don't need to display the time
                    mEventTimeframe.setText("");
                }
            }

            /**
             * Show the warning icon and the message
             * 1. if the channel is not subscribed
             * 2. if the recording is blocked
             * 3. if the recording has error
             */
            boolean isBlocked = mDvrDataManager.isRecordingBlocked(mRecording);
            // The message follows a precedence order: blocked, then error, then unsubscribed. For
            // example, a blocked recording that also has a quota error shows the parental-control
            // text, not the quota text.
            if (!mRecording.tvEvent.isSubscribed || isBlocked || mRecording.hasError()) {
                mWarningIconView.setVisibility(View.VISIBLE);
                mWarningDetailsView.setVisibility(View.VISIBLE);
                //check if the recording is blocked
                if (isBlocked) {
                    if (mRecording.isSchedule()) {
                        mWarningTextView.setText(R.string.dvr_warning_parcon_schedule);
                    }
                    else {
                        mWarningTextView.setText(R.string.dvr_warning_parcon_recording);
                    }
                }
                //check if the recording has error
                else if (mRecording.hasError()) {
                    if (mRecording.errorCode == UserRecordingInfo.ERROR_QUOTA) {
                        mWarningTextView.setText(R.string.dvr_warning_quota_error);
                    }
                    else if (mRecording.errorCode == UserRecordingInfo.ERROR_EVENTNOTAIR) {
                        if (mRecording.isSchedule()) {
                            mWarningTextView.setText(R.string.dvr_warning_schedule_event_not_air_error);
                        }
                        else {
                            mWarningTextView.setText(R.string.dvr_warning_recording_event_not_air_error);
                        }
                    }
                    else {
                        // Every {OP_NUMBER} placeholder in the generic message is replaced with
                        // the operator's tech-support phone number.
                        String msg = getActivity().getString(R.string.dvr_warning_generic_error)
                                .replace("{OP_NUMBER}", mOperatorContact.getPhoneNumberTechSupport());
                        mWarningTextView.setText(msg);
                    }
                }
                else {
                    //not subscribed
                    mWarningTextView.setText(R.string.dvr_warning_unsubsribed_channel_series);
                }
            }
            if (mRecording.hasError()) {
                mWarningIconView.setVisibility(View.VISIBLE);
            }
        }
        else {
            // With no recording there is nothing to show, so the fragment hides itself.
            dismiss();
        }
    }

    /**
     * Should be called before the details load. onDetailsLoaded hides the fragment when this is
     * null, and updatePage does nothing with the recording when it is null.
     */
    public void setRecording(UserRecordingInfo recording) {
        mRecording = recording;
    }

    /**
     * Resets the recording's bookmark to zero.
     */
    private void clearRecordingBookmark() {
        // Subscribes and observes on io, and discards the result and any error. The subscription
        // is not kept, so onDestroyView does not cancel it. Requires mRecording to be non-null.
        mDvrDataManager
                .setBookmark(mRecording.recordingID, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Subscriber<DvrDataManager.DvrDataResult>() {

                           @Override
                           public void onCompleted() {
                               /**
                                * do nothing
                                */
                           }

                           @Override
                           public void onError(Throwable e) {
                               //do nothing
                           }

                           @Override
                           public void onNext(
                                   DvrDataManager.DvrDataResult dvrDataResult) {
                               //do nothing
                           }
                       }
                );
    }

    /**
     * Hides this fragment without removing it, so it stays in the fragment manager. The commit
     * is allowed after the host has saved its state.
     */
    final void dismiss() {
        // A fragment with no fragment manager has nothing to hide in, so the call does nothing.
        if (getFragmentManager() == null) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.hide(this);
        transaction.commitAllowingStateLoss();
    }
}
