/*
 * Shows the details of one DVR recording or schedule, adding resume, play-from-start, delete and
 * record actions to the live-details screen. The recording arrives as a parcelable extra and is
 * saved and restored under the same key. On each resume it is fetched again from the injected
 * DvrDataManager by media id, and the screen closes when the manager no longer has it. While
 * resumed, the activity listens for DVR data changes and refreshes or finishes in the same way.
 * mDvrDataManager is injected only inside onCreatePresenter, so that call must happen before any
 * lifecycle step reads the manager.
 */
package com.rentaria.elevate.mobile.ui.dvr.view.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.logging.report.PageLog;
import com.rentaria.elevate.mobile.ui.dialogs.Dialogs;
import com.rentaria.elevate.mobile.ui.dvr.view.dialogs.RecordOptionDialog;
import com.rentaria.elevate.mobile.ui.dvr.view.widget.holder.RecordDetailsViewHolder;
import com.rentaria.elevate.mobile.ui.media.base.BaseDetailsViewHolder;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserRecordingInfo;
import com.rentaria.elevate.mobile.ui.media.dashboard.view.activity.LiveDetailsActivity;
import com.rentaria.elevate.mobile.ui.media.dashboard.view.widget.holder.DetailPageViewHolder;
import com.rentaria.elevate.mobile.ui.media.live.presenter.LiveDetailsPresenter;
import com.rentaria.elevate.mobile.utils.FormatterUtils;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecordDetailsActivity extends LiveDetailsActivity implements DvrDataManager.DvrDataChangeListener {
    /**
     * Key for both the intent extra and the saved state holding the UserRecordingInfo. It is
     * shared by startActivity, onCreate, onActivityResult, onResume and onSaveInstanceState.
     */
    private static final String RECORDING_MEDIA_REQUEST = "RECORDING_MEDIA_DATA";

    @Inject
    DvrDataManager mDvrDataManager;

    /**
     * Kept so onDestroy can cancel a pending delete, whose callbacks touch views and call finish.
     */
    private Subscription mDeleteSubscription;

    public static void startActivity(Activity activity, UserRecordingInfo recording) {
        Intent intent = new Intent(activity, RecordDetailsActivity.class);
        intent.putExtra(RECORDING_MEDIA_REQUEST, recording);
        // Uses request code 12341, the same code that onActivityResult checks.
        activity.startActivityForResult(intent, 12341);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restored before super.onCreate so the recording, media info and id are set when the
        // parent's creation logic runs. On a fresh start they stay unset until onResume reads the
        // intent.
        if(savedInstanceState != null) {
            mRecording = savedInstanceState.getParcelable(RECORDING_MEDIA_REQUEST);
            mMediaInfo = mRecording.tvEvent;
            mMediaId = mMediaInfo.mediaID;
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode == 12341) {
            if(Activity.RESULT_OK == resultCode) {
                // Fills in the recording only when nothing was restored, taking it from the
                // returned intent.
                if(mRecording == null ) {
                    mRecording = intent.getParcelableExtra(RECORDING_MEDIA_REQUEST);
                    mMediaInfo = mRecording.tvEvent;
                    mMediaId = mMediaInfo.mediaID;
                }
            }
        }

        // The recording may have been deleted while another screen was on top. If the manager no
        // longer knows its media id, the screen closes and the result is not passed to the parent.
        if(mRecording != null && mDvrDataManager.getRecordingByMediaId(mRecording.tvEvent.mediaID) == null) {
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onResume() {
        // Added on every resume and removed in onPause, so onDvrDataChange only fires while this
        // screen is in front.
        mDvrDataManager.addDataChangeListener(this);

        if(mRecording == null ) {
            mRecording = getIntent().getParcelableExtra(RECORDING_MEDIA_REQUEST);
        }

        // Replaces the intent or saved copy with the manager's current entry, so the bookmark and
        // state are fresh. A null lookup finishes the screen, but super.onResume still runs
        // afterwards.
        mRecording = mDvrDataManager.getRecordingByMediaId(mRecording.tvEvent.mediaID);
        if(mRecording == null) {
            finish();
        } else {
            mMediaInfo = mRecording.tvEvent;
            mMediaId = mMediaInfo.mediaID;
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mDvrDataManager.removeDataChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        if(mDeleteSubscription != null) {
            mDeleteSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the extra key so that onCreate can restore it when the activity is
        // recreated.
        outState.putParcelable(RECORDING_MEDIA_REQUEST, mRecording);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected DetailPageViewHolder onCreateViewHolder(android.view.View view) {
        return new RecordDetailsViewHolder(view, isTablet, BaseDetailsViewHolder.SourceContext.DVR);
    }

    @Override
    protected LiveDetailsPresenter onCreatePresenter() {
        // Injection happens here rather than in onCreate, so mDvrDataManager stays null until this
        // runs.
        App.get().getAppComponent().inject(this);
        return super.onCreatePresenter();
    }

    private void clearRecordingBookmark() {
        // Resets the recording's bookmark to 0 through the manager on an io thread. The result and
        // any error are ignored, and the subscription is not kept.
        mDvrDataManager.setBookmark(mRecording.recordingID, 0L)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(new Subscriber<DvrDataManager.DvrDataResult>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(DvrDataManager.DvrDataResult dvrDataResult) {
                }
            });
    }

    @Override
    public void renderMedia(final UserMediaInfo info) {
        super.renderMedia(info);
        // The listeners are set on every render, so re-rendering after the record dialog replaces
        // them with ones that capture the new info.
        mViewHolder.setResumeClickListener(view -> {
            // A blocked recording shows the content-blocked dialog instead of playing.
            if(mDvrDataManager.isRecordingBlocked(mRecording)) {
                Dialogs.showContentBlocked(this);
                return;
            }
            ((LiveDetailsPresenter)mPresenter).playRecording(info, mRecording.bookmark);
        });

        mViewHolder.setPlayFromStartClickListener(view -> {
            if(mDvrDataManager.isRecordingBlocked(mRecording)) {
                Dialogs.showContentBlocked(this);
                return;
            }

            // Clears the stored bookmark so a later resume also starts at 0, then plays from 0
            // without waiting for the clear to finish.
            clearRecordingBookmark();
            ((LiveDetailsPresenter)mPresenter).playRecording(info, 0L);
        });

        mViewHolder.setDeleteRecordClickListener(view -> {
            if(mRecording != null) {
                Dialogs.showDeleteRecordingAlert(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only after the user confirms the delete alert. The spinner stays up
                        // until onNext or onError hides it.
                        mLoadingIndicatorView.show();

                        // The delete runs on an io thread but is observed on the main thread,
                        // because the callbacks touch views, show toasts and call finish.
                        mDeleteSubscription = mDvrDataManager.deleteRecording(mRecording.recordingID)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<DvrDataManager.DvrDataResult>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                    mLoadingIndicatorView.hide();
                                    // A thrown error carries no error code, so -1 is passed, and
                                    // the activity itself serves as the PageLog.
                                    Dialogs.showCommonError(RecordDetailsActivity.this, -1, (PageLog) RecordDetailsActivity.this);
                                }

                                @Override
                                public void onNext(DvrDataManager.DvrDataResult dvrDataResult) {
                                    mLoadingIndicatorView.hide();

                                    if(dvrDataResult.success) {

                                        // Builds the name shown in the toast: the title alone, or
                                        // the title plus " - " and the formatted season and
                                        // episode text when the formatter returns something
                                        // non-empty. For title "News" and empty formatted text,
                                        // the name is just "News".
                                        StringBuilder mediaName = new StringBuilder();
                                        mediaName.append(mMediaInfo.title);
                                        String title = FormatterUtils.formatSeasonEpisodeTitleForSeries(mMediaInfo.season, mMediaInfo.episodeNum, mMediaInfo.episodeName);

                                        if(!TextUtils.isEmpty(title)) {
                                            mediaName.append(" - ");
                                            mediaName.append(title);
                                        }

                                        // A schedule gets the cancel message and a recording gets
                                        // the deleted message; either way the screen then closes.
                                        if(mRecording.isSchedule()) {
                                            shortToast(getResources().getString(R.string.schedule_cancel_message, mediaName.toString()));
                                        } else {
                                            shortToast(getResources().getString(R.string.recording_deleted_message, mediaName.toString()));
                                        }
                                        finish();
                                        return;
                                    }

                                    // A result with success false shows the error for its own
                                    // errorCode and leaves the screen open.
                                    Dialogs.showCommonError(RecordDetailsActivity.this, dvrDataResult.errorCode, (PageLog) RecordDetailsActivity.this);
                                }
                            });
                    }
                });
            }
        });

        mViewHolder.setRecordClickListener(view -> {
            // On tablets the record options open in a dialog; on phones the presenter handles
            // recording.
            if(isTablet) {
                RecordOptionDialog dialog = RecordOptionDialog.getInstance(mMediaInfo, false);
                dialog.show(getSupportFragmentManager(), "RecordOptionDialog");
                // Forces the show transaction to run now, so the dialog fragment is attached
                // before the dismiss listener is set.
                getSupportFragmentManager().executePendingTransactions();
                dialog.setOnDismissListener(new RecordOptionDialog.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Re-renders with the same info after the dialog closes, so the view and
                        // listeners reflect any change made there.
                        renderMedia(info);
                    }
                });
            } else {
                ((LiveDetailsPresenter)mPresenter).recordMedia(mMediaInfo);
            }
        });
    }

    @Override
    public void onDvrDataChange() {
        if(mRecording != null) {
            // Looks the recording up again by media id, and a missing entry closes the screen.
            UserRecordingInfo recording = mDvrDataManager.getRecordingByMediaId(mRecording.tvEvent.mediaID);
            if(recording == null) {
                finish();
            } else {
                // New data replaces the shown recording only when the retention window is positive
                // and the entry is not a schedule. Otherwise the old copy stays on screen.
                if(mDvrDataManager.getDvrRetentionWindow() > 0 && !recording.isSchedule()) {
                    mRecording = recording;
                    mMediaInfo = mRecording.tvEvent;
                    mMediaId = mMediaInfo.mediaID;
                    mViewHolder.onMediaUpdated(mMediaInfo);
                }
            }
        }
    }
}
