/*
 * Shows the recording options for one program or series and turns the user's choice into a DVR
 * request. The launch intent carries the media item and a series flag. onResume reads them once,
 * and renderMedia looks up the existing recording and series, fills the view holder and installs a
 * listener that maps action codes to create, update, cancel or delete calls on the DVR data
 * manager. Each request runs on the IO scheduler and reports back on the main thread, where it
 * hides the loading overlay and then either shows a toast and finishes or shows an error dialog.
 * Buffer lengths picked on a separate screen come back through onActivityResult and are pushed
 * into the view on the next onResume.
 */
package com.rentaria.elevate.mobile.ui.dvr.view.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.AppNavigatorImpl;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.commons.entities.OperatorContact;
import com.rentaria.elevate.mobile.core.view.activity.ViewBaseActivity;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.logging.report.PageLog;
import com.rentaria.elevate.mobile.logging.report.UiLog;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.MiscInteractor;
import com.rentaria.elevate.mobile.ui.dialogs.Dialogs;
import com.rentaria.elevate.mobile.ui.dvr.presenter.RecordingsPresenter;
import com.rentaria.elevate.mobile.ui.dvr.view.RecordingsView;
import com.rentaria.elevate.mobile.ui.dvr.view.utils.BufferOptionUtils;
import com.rentaria.elevate.mobile.ui.dvr.view.widget.holder.RecordOptionPageViewHolder;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserRecordingInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserSeriesRecordingInfo;
import com.rentaria.elevate.mobile.ui.widgets.LoadingIndicatorView;
import com.rentaria.elevate.mobile.utils.FormatterUtils;
import com.rentaria.elevate.mobile.utils.PageId;
import com.rentaria.elevate.mobile.utils.UIUtils;
import com.rentaria.elevate.mobile.utils.network.NetworkStateListener;
import com.rentaria.elevate.mobile.utils.network.NetworkStateReceiver;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import javax.inject.Inject;

import jp.wasabeef.picasso.transformations.CropTransformation;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Registers itself as the network listener and as the page reported to UI logging;
 * onCreatePresenter supplies the presenter instance.
 */
public class RecordOptionActivity extends ViewBaseActivity<RecordingsPresenter> implements RecordingsView,  NetworkStateListener, PageLog {

    /**
     * Only the single-recording delete request is kept, so onDestroy can unsubscribe it and stop
     * its result from reaching a destroyed activity; the other requests are not stored.
     */
    private Subscription mDeleteSubscription;

    /**
     * Keys for the launch intent extras, reused unchanged as the keys written in
     * onSaveInstanceState.
     */
    private static final String MEDIA_REQUEST_DATA = "MEDIA_DATA";
    private static final String MEDIA_REQUEST_SERIES = "MEDIA_IS_SERIES";

    @Inject
    OperatorContact mOperatorContact;
    @Inject
    UserSessionData mUserSessionData;
    @Inject
    MiscInteractor mMiscInteractor;
    @Inject
    ChannelManagementInteractor mChannelManagementInteractor;
    @Inject
    DvrDataManager mDvrDataManager;

    private RecordOptionPageViewHolder mViewHolder;

    /**
     * Read from the intent only while still null, so every later onResume keeps the same item.
     */
    private UserMediaInfo mMediaInfo;
    /**
     * The existing recording for the item, or in series mode the series' recent recording or a
     * dummy made from the series. While it is null, the update, cancel and delete actions do
     * nothing.
     */
    private UserRecordingInfo mRecordingInfo;
    private LoadingIndicatorView mLoadingIndicatorView;
    private boolean isTablet;
    private boolean mIsSeries;
    /**
     * Set in onCreate and cleared at the end of renderMedia, so the view is filled and the action
     * listener installed once per instance even though onResume calls renderMedia every time.
     */
    private boolean mUpdateView;
    private NetworkStateReceiver networkStateReceiver;
    /**
     * -1 means no buffer has been picked on the buffer screen yet; 0 is a real choice and is
     * applied like any other value.
     */
    private int mPreBufferInSeconds = -1;
    private int mPostBufferInSeconds = -1;

    /**
     * Launches with startActivityForResult and a fixed request code, so the caller's
     * onActivityResult receives whatever result this screen sets.
     */
    public static void startActivity(Activity activity, UserMediaInfo mediaInfo, boolean isSeries) {
        Intent intent = new Intent(activity, RecordOptionActivity.class);
        intent.putExtra(MEDIA_REQUEST_DATA, mediaInfo);
        intent.putExtra(MEDIA_REQUEST_SERIES, isSeries);
        activity.startActivityForResult(intent, 12341);
    }

    @Override
    protected void onDestroy() {
        // Still null if deleteRecording never ran.
        if (mDeleteSubscription != null) {
            mDeleteSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup runs only while no view holder is bound, which is the case for a freshly created
        // instance.
        if (mViewHolder == null) {
            super.onCreate(savedInstanceState);

            getToolbar().setNavigationIcon(R.drawable.android_x_icon);

            // Fills the @Inject fields; this must happen before onResume, because renderMedia
            // reads mDvrDataManager.
            App.get().getAppComponent().inject(this);

            // Tablets are locked to sensor landscape and phones to portrait, and the same flag
            // later tells the view holder which layout variant to use.
            isTablet = getResources().getBoolean(R.bool.is_tablet);
            if (isTablet) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            setNavigator(new AppNavigatorImpl(this));

            // Created once here, registered in onResume and unregistered in onPause.
            networkStateReceiver = new NetworkStateReceiver(this);

            // Makes the first renderMedia call fill the view.
            mUpdateView = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start; the null check inside init stops a restart from creating and
        // binding a second holder.
        init();
    }

    private void init() {
        if (mViewHolder == null) {
            mViewHolder = new RecordOptionPageViewHolder(isTablet);
            // The holder finds its widgets inside the content view; mLoadingIndicatorView is the
            // overlay that every request method shows and hides.
            mViewHolder.bind(findViewById(R.id.content_view));

            mLoadingIndicatorView = (LoadingIndicatorView) findViewById(R.id.container_loading_overlay);
        }
    }

    @Override
    protected RecordingsPresenter onCreatePresenter() {
        return new RecordingsPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered on each resume and removed in onPause, so network events are received only
        // while the screen is in the foreground.
        addBroadcastReceiver();

        UiLog.logPageOpen(getPage());

        if (mMediaInfo == null) {
            mMediaInfo = getIntent().getParcelableExtra(MEDIA_REQUEST_DATA);
            mIsSeries = getIntent().getBooleanExtra(MEDIA_REQUEST_SERIES, false);
        }
        // Does real work only on the first call; after that mUpdateView is false and the call
        // returns at once.
        renderMedia(mMediaInfo);

        // Android delivers onActivityResult before onResume, so a buffer picked on the buffer
        // screen is already stored here and overrides the holder's value. A value of -1 leaves the
        // holder's own value alone.
        if (mPreBufferInSeconds != -1) {
            mViewHolder.setPreRecordingBufferValue(mPreBufferInSeconds);
        }
        if (mPostBufferInSeconds != -1) {
            mViewHolder.setPostRecordingBufferValue(mPostBufferInSeconds);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        removeBroadcastReceiver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the child screen's result code and data on as this activity's own result, for
        // every request code, so the caller sees the last value returned.
        setResult(resultCode, data);

        // Only the request code checked here, when it returns RESULT_OK, carries a buffer value,
        // and data must then be non-null.
        if (requestCode == 9999 && resultCode == RESULT_OK) {
            // A missing BUFFER_RESULT gives 0 seconds and a missing BUFFER_TYPE counts as the
            // start buffer. For example, type TYPE_STOP_BUFFER with result 300 sets
            // mPostBufferInSeconds to 300, and the next onResume shows it.
            int value = data.getIntExtra("BUFFER_RESULT", 0);
            if (data.getIntExtra("BUFFER_TYPE", BufferOptionUtils.TYPE_START_BUFFER) == BufferOptionUtils.TYPE_START_BUFFER) {
                mPreBufferInSeconds = value;
            } else {
                mPostBufferInSeconds = value;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the media item and series flag under the same keys the launch intent uses.
        outState.putParcelable(MEDIA_REQUEST_DATA, mMediaInfo);
        outState.putBoolean(MEDIA_REQUEST_SERIES, mIsSeries);

        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the label "title - season/episode" when the formatter returns non-empty text, or the
     * title alone otherwise, and then picks the now-recording or the scheduled message.
     */
    private void showCreateRecordingToast() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(mMediaInfo.title);

        String seasonEpisodeTitle = FormatterUtils.formatSeasonEpisodeTitleForSeries(mMediaInfo.season, mMediaInfo.episodeNum, mMediaInfo.episodeName);
        if (!TextUtils.isEmpty(seasonEpisodeTitle)) {
            stringBuilder.append(" - ").append(seasonEpisodeTitle);
        }

        // Looks the recording up again by media id after a successful create, so the message
        // depends on the data manager already holding the new recording; isSchedule false selects
        // the now-recording text.
        UserRecordingInfo recording = mDvrDataManager.getRecordingByMediaId(mMediaInfo.getMediaID());
        if (!recording.isSchedule()) {
            //For NOW RECORDING
            shortToast(getResources().getString(R.string.now_recording_message, stringBuilder.toString()));
        } else {
            //For schedule only
            shortToast(getResources().getString(R.string.schedule_recording_created_message, stringBuilder.toString()));
        }
    }

    /**
     * Shows the overlay, asks the data manager to schedule the recording with both buffers and the
     * current time, and handles the result on the main thread. Success closes the screen and
     * failure keeps it open for another try.
     */
    private void createRecording(String mediaId, int preBufferInSeconds, int postBufferInSeconds) {
        mLoadingIndicatorView.show();
        // Inside the anonymous Subscriber, this refers to the subscriber, so the activity is
        // captured here for the dialog calls.
        RecordOptionActivity self = this;
        mDvrDataManager.scheduleRecording(mediaId, preBufferInSeconds, postBufferInSeconds, System.currentTimeMillis())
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
                        // With no server result to read, -1 is passed as the error code.
                        Dialogs.showCreateRecordingError(self, -1, self);
                    }

                    @Override
                    public void onNext(DvrDataManager.DvrDataResult result) {
                        mLoadingIndicatorView.hide();

                        if (result.success) {
                            // A successful create can still carry a quota warning. The toast and
                            // finish then wait until the warning dialog is dismissed, so the user
                            // can read it before the screen closes.
                            if (result.warnCode == DvrDataManager.DvrDataResult.WARN_QUOTA) {
                                Dialogs.showCreateRecordingQuotaWarning(self, result.errorCode, self)
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                showCreateRecordingToast();
                                                finish();
                                            }
                                        });
                            } else {
                                showCreateRecordingToast();
                                finish();
                            }
                        } else {
                            // On failure the screen stays open with the server's error code shown,
                            // so the user can change options and retry.
                            Dialogs.showCreateRecordingError(self, result.errorCode, self);
                        }
                    }
                });
    }

    /**
     * Same flow as createRecording but for a whole series, with the only-new flag passed through.
     * The success message uses the schedule text with the series title only, without season or
     * episode.
     */
    private void createSeriesRecording(UserMediaInfo mediaInfo, int preBufferInSeconds, int postBufferInSeconds, boolean onlyRecorNew) {
        mLoadingIndicatorView.show();
        RecordOptionActivity self = this;
        mDvrDataManager.scheduleSeriesRecording(mediaInfo, preBufferInSeconds, postBufferInSeconds, onlyRecorNew)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DvrDataManager.DvrDataResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mLoadingIndicatorView.hide();
                        e.printStackTrace();

                        // -1 marks an error raised by the stream rather than a code from the
                        // server.
                        Dialogs.showCreateSeriesRecordingError(self, -1, self);
                    }

                    @Override
                    public void onNext(DvrDataManager.DvrDataResult result) {
                        mLoadingIndicatorView.hide();

                        if (result.success) {
                            if (result.warnCode == DvrDataManager.DvrDataResult.WARN_QUOTA) {
                                // As for single recordings, a quota warning delays the toast and
                                // finish until the dialog is dismissed.
                                Dialogs.showCreateSeriesQuotaWarning(self, result.errorCode, self)
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                String title = mMediaInfo.title;
                                                shortToast(getResources().getString(R.string.schedule_recording_created_message, "" + title));
                                                finish();
                                            }
                                        });
                            } else {
                                String title = mMediaInfo.title;
                                shortToast(getResources().getString(R.string.schedule_recording_created_message, "" + title));
                                finish();
                            }
                        } else {
                            Dialogs.showCreateSeriesRecordingError(self, result.errorCode, self);
                        }
                    }
                });
    }

    /**
     * Serves both cancelling a scheduled recording and deleting a finished one. The success
     * message is chosen by mRecordingInfo.isSchedule(), so that field must still describe the
     * recording being deleted when the result arrives.
     */
    private void deleteRecording(String recordingId) {
        mLoadingIndicatorView.show();
        RecordOptionActivity self = this;
        // Kept in the field so onDestroy can unsubscribe it.
        mDeleteSubscription = mDvrDataManager.deleteRecording(recordingId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DvrDataManager.DvrDataResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mLoadingIndicatorView.hide();
                        Dialogs.showDeleteRecordingsError(self, -1, self);
                    }

                    @Override
                    public void onNext(DvrDataManager.DvrDataResult result) {
                        mLoadingIndicatorView.hide();

                        if (result.success) {
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append(mMediaInfo.title);

                            String seasonEpisodeTitle = FormatterUtils.formatSeasonEpisodeTitleForSeries(mMediaInfo.season, mMediaInfo.episodeNum, mMediaInfo.episodeName);
                            if (!TextUtils.isEmpty(seasonEpisodeTitle)) {
                                stringBuilder.append(" - ").append(seasonEpisodeTitle);
                            }
                            // A scheduled recording reports a cancellation; anything else reports
                            // a deletion.
                            if (mRecordingInfo.isSchedule()) {
                                shortToast(getResources().getString(R.string.schedule_cancel_message, stringBuilder.toString()));
                            } else {
                                shortToast(getResources().getString(R.string.recording_deleted_message, stringBuilder.toString()));
                            }
                            finish();
                        } else {
                            Dialogs.showDeleteRecordingsError(self, result.errorCode, self);
                        }
                    }
                });
    }

    /**
     * Stops the series schedule for the given series and channel. The caller takes both ids from
     * the recording's tvEvent.
     */
    private void cancelSeries(String seriesId, String channelId) {
        mLoadingIndicatorView.show();
        RecordOptionActivity self = this;
        mDvrDataManager.deleteSeriesRecording(seriesId, channelId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DvrDataManager.DvrDataResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mLoadingIndicatorView.hide();
                        Dialogs.showCancelSeriesRecordingError(self, -1, self);
                    }

                    @Override
                    public void onNext(DvrDataManager.DvrDataResult result) {
                        mLoadingIndicatorView.hide();

                        if (result.success) {
                            String title = mMediaInfo.title;
                            shortToast(getResources().getString(R.string.series_cancel_message, "" + title));
                            finish();
                        } else {
                            Dialogs.showCancelSeriesRecordingError(self, result.errorCode, self);
                        }
                    }
                });
    }

    /**
     * Deletes the recordings of one series on one channel through deleteRecordings, and on success
     * shows the all-deleted message with the media title.
     */
    private void deleteSeriesRecordings(String seriesId, String channelId) {
        mLoadingIndicatorView.show();
        RecordOptionActivity self = this;
        mDvrDataManager.deleteRecordings(seriesId, channelId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DvrDataManager.DvrDataResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mLoadingIndicatorView.hide();
                        Dialogs.showDeleteRecordingsError(self, -1, self);
                    }

                    @Override
                    public void onNext(DvrDataManager.DvrDataResult result) {
                        mLoadingIndicatorView.hide();

                        if (result.success) {
                            String title = mMediaInfo.title;
                            shortToast(getResources().getString(R.string.all_recordings_deleted_message, "" + title));
                            finish();
                        } else {
                            Dialogs.showDeleteRecordingsError(self, result.errorCode, self);
                        }
                    }
                });
    }

    /**
     * Sends only new buffer lengths for an existing recording id; the success message uses the
     * same title and season/episode label as the create path.
     */
    private void updateRecording(String recordingId, int preBufferInSeconds, int postBufferInSeconds) {
        mLoadingIndicatorView.show();
        RecordOptionActivity self = this;
        mDvrDataManager.updatePrePostBuffer(recordingId, preBufferInSeconds, postBufferInSeconds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DvrDataManager.DvrDataResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mLoadingIndicatorView.hide();
                        Dialogs.showUpdateRecordingsError(self, -1, self);
                    }

                    @Override
                    public void onNext(DvrDataManager.DvrDataResult result) {
                        mLoadingIndicatorView.hide();

                        if (result.success) {
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append(mMediaInfo.title);

                            String seasonEpisodeTitle = FormatterUtils.formatSeasonEpisodeTitleForSeries(mMediaInfo.season, mMediaInfo.episodeNum, mMediaInfo.episodeName);
                            if (!TextUtils.isEmpty(seasonEpisodeTitle)) {
                                stringBuilder.append(" - ").append(seasonEpisodeTitle);
                            }

                            shortToast(getResources().getString(R.string.recording_modified_message, stringBuilder.toString()));
                            finish();
                        } else {
                            Dialogs.showUpdateRecordingsError(self, result.errorCode, self);
                        }
                    }
                });
    }

    /**
     * Updates the series rule's buffers and only-new flag. The one caller passes the media's
     * series id as the first argument, not a recording id.
     */
    private void updateSeriesRecording(String recordingId, String channelId, int preBufferInSeconds, int postBufferInSeconds, boolean onlyRecordNew) {
        mLoadingIndicatorView.show();
        RecordOptionActivity self = this;
        mDvrDataManager.updateSeriesRecoding(recordingId, channelId, preBufferInSeconds, postBufferInSeconds, onlyRecordNew)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DvrDataManager.DvrDataResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mLoadingIndicatorView.hide();
                        Dialogs.showUpdateSeriesRecordingError(self, -1, self);
                    }

                    @Override
                    public void onNext(DvrDataManager.DvrDataResult result) {
                        mLoadingIndicatorView.hide();

                        if (result.success) {
                            String title = mMediaInfo.title;
                            shortToast(getResources().getString(R.string.series_modified_message, "" + title));
                            finish();
                        } else {
                            Dialogs.showUpdateSeriesRecordingError(self, result.errorCode, self);
                        }
                    }
                });
    }

    /**
     * Resolves the recording state and the screen title, hands everything to the view holder and
     * wires the action listener. The mUpdateView flag limits this to one pass per instance.
     */
    public void renderMedia(UserMediaInfo mediaInfo) {
        if (mUpdateView) {
            // The episode's own recording is looked up by media id, and the series rule by channel
            // and series id; either lookup can return null.
            mRecordingInfo = mDvrDataManager.getRecordingByMediaId(mediaInfo.mediaID);
            final UserSeriesRecordingInfo seriesInfo = mDvrDataManager.getSeriesRecording(mediaInfo.channelId, mediaInfo.seriesID);
            // Series mode always shows the modify-series title. Otherwise the title is record
            // options when no recording exists and modify options when one does.
            if (mIsSeries) {
                setTitle(getResources().getString(R.string.modify_series));
            } else {
                if (mRecordingInfo == null) {
                    setTitle(getResources().getString(R.string.record_option_title));
                } else {
                    setTitle(getResources().getString(R.string.modify_record_option_title));
                }
            }

            // In series mode with no episode recording but an existing series rule, mRecordingInfo
            // falls back to the series' recent recording, or to a dummy built from the series if
            // it has none. The field then becomes non-null, and the update, cancel and delete
            // actions below stop being skipped.
            if (mIsSeries && mRecordingInfo == null && seriesInfo != null) {
                mRecordingInfo = seriesInfo.getRecentRecording();
                if (mRecordingInfo == null) {
                    mRecordingInfo = mDvrDataManager.createDummyRecording(seriesInfo);
                }
            }

            // The holder receives the media, the resolved recording (which may be null), the
            // series rule (which may be null) and the mode flag.
            mViewHolder.updateView(mediaInfo, mRecordingInfo, seriesInfo, mIsSeries);

            Activity activity = this;
            // mediaInfo is the method parameter captured by the listener, so each action uses the
            // item rendered in this pass.
            mViewHolder.setRecordActionListener(new RecordOptionPageViewHolder.RecordOptionActionListener() {
                @Override
                public void onAction(int type, int preBufferInSeconds, int postBufferInSeconds, boolean onlyRecorNew) {
                    // Codes 0 and 1 create, 10 and 11 update, 2, 4, 5 and 6 ask for confirmation
                    // and then cancel or delete, 7 closes, and 8 and 9 open the buffer screen. Any
                    // other code, such as 3, is ignored.
                    switch (type) {
                        case 0:
                            //now schedule
                            createRecording(mediaInfo.mediaID, preBufferInSeconds, postBufferInSeconds);
                            break;
                        case 1:
                            createSeriesRecording(mediaInfo, preBufferInSeconds, postBufferInSeconds, onlyRecorNew);
                            break;
                        case 2:
                            // Cancelling needs an existing recording; with none, the tap has no
                            // effect. The confirmation dialog's click listener starts the delete.
                            if (mRecordingInfo != null) {
                                Dialogs.showCancelScheduleRecordingAlert(activity, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteRecording(mRecordingInfo.recordingID);
                                    }
                                });
                            }
                            break;
                        case 10:
                            if (mRecordingInfo != null) {
                                updateRecording(mRecordingInfo.recordingID, preBufferInSeconds, postBufferInSeconds);
                            }
                            break;
                        case 11:
                            if (mRecordingInfo != null) {
                                // The null check is on mRecordingInfo, but the update uses the
                                // media's series and channel ids.
                                updateSeriesRecording(mediaInfo.seriesID, mediaInfo.channelId, preBufferInSeconds, postBufferInSeconds, onlyRecorNew);
                            }
                            break;
                        case 6:
                            if (mRecordingInfo != null) {
                                Dialogs.showCancelSeriesAlert(activity, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The ids come from the resolved recording's tvEvent,
                                        // which in series mode may belong to the series' recent
                                        // recording or the dummy.
                                        cancelSeries(mRecordingInfo.tvEvent.seriesID, mRecordingInfo.tvEvent.channelId);
                                    }
                                });
                            }
                            break;
                        case 4:
                            if (mRecordingInfo != null) {
                                Dialogs.showDeleteRecordingAlert(activity, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteRecording(mRecordingInfo.recordingID);
                                    }
                                });
                            }
                            break;
                        case 5:
                            if (mRecordingInfo != null) {
                                Dialogs.showDeleteAllRecordingsAlert(activity, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Uses the series and channel ids from the recording's
                                        // tvEvent, just as case 6 does.
                                        deleteSeriesRecordings(mRecordingInfo.tvEvent.seriesID, mRecordingInfo.tvEvent.channelId);
                                    }
                                });
                            }
                            break;
                        case 7:
                            finish();
                            break;
                        case 8:
                            // Opens the buffer option screen with the buffer type and the current
                            // value. The choice comes back through onActivityResult and is applied
                            // on the next onResume.
                            mNavigator.go("navigation://app.com/home/dvr/buffer/option",
                                    BufferOptionUtils.TYPE_START_BUFFER,
                                    preBufferInSeconds);
                            break;
                        case 9:
                            mNavigator.go("navigation://app.com/home/dvr/buffer/option",
                                    BufferOptionUtils.TYPE_STOP_BUFFER,
                                    postBufferInSeconds);
                            break;
                        default:
                            break;
                    }
                }
            });

            // Cleared so later onResume calls skip rendering and keep the listener installed here.
            mUpdateView = false;
        }
    }

    @Override
    public void brandingUpdated() {
        super.brandingUpdated();
        setBackgroundImage();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_record_option;
    }

    @Override
    public PageId getPage() {
        return PageId.DVR_Record_Options;
    }

    /**
     * Loads the theme's background poster, crops it to the screen's aspect ratio around the
     * centre, and sets it as the root view's background.
     */
    private void setBackgroundImage() {

        final View root = findViewById(R.id.main_content).getRootView();
        // Width divided by height gives the crop ratio; for example, a 1080 by 1920 display gives
        // 0.5625, a portrait crop.
        Point displaySize = UIUtils.getDisplaySize(getWindowManager());
        final int displayWidth = displaySize.x;
        final int displayHeight = displaySize.y;

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                // The loaded bitmap replaces the root background directly.
                root.setBackground(new BitmapDrawable(getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // If loading fails, the background falls back to a translucent black color instead
                // of an image.
                root.setBackground(new ColorDrawable(getResources().getColor(R.color.black_alpha_40)));
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        App.get().getImageLoader()
                .fetchImageFromURL(App.get().getBrandingUtil().getThemeConfig().getBackgroundPosterURL(this))
                .transform(new CropTransformation((float) displayWidth / displayHeight, CropTransformation.GravityHorizontal.CENTER, CropTransformation.GravityVertical.CENTER))
                .into(target);

        // keeps a strong reference so the target is not garbage collected before loading finishes
        root.setTag(target);
    }

    @Override
    public void showConnectionLostErrorMessage() {
        showConnectionLostErrorMessage(this);
    }

    @Override
    public void showGeneralErrorMessage(int message) {
        showGeneralErrorMessage(message, this);
    }

    /**
     * Network changes cause no action on this screen.
     */
    @Override
    public void onConnectionRestored() {

    }

    @Override
    public void onConnectionLost() {

    }

    /**
     * Sets the listener before registering so no event arrives without one. This must stay paired
     * with removeBroadcastReceiver in onPause, because Android throws when unregistering a
     * receiver that is not registered.
     */
    private void addBroadcastReceiver() {
        networkStateReceiver.setNetworkStateListener(this);
        registerReceiver(networkStateReceiver, NetworkStateReceiver.buildIntentFilter());
    }

    private void removeBroadcastReceiver() {
        // Called from onPause, matching the registration in each onResume.
        unregisterReceiver(networkStateReceiver);
    }

}
