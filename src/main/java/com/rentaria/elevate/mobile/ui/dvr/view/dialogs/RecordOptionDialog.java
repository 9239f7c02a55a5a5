/*
 * Shows a full-screen dialog that lets the user create, change, cancel or delete a single
 * recording or a series recording for one media item. The arguments (or restored state) carry the
 * media, a series flag and an optional buffer start time. onResume loads them once and renderMedia
 * asks DvrDataManager for any existing recording and series rule, sets the title, fills the view
 * holder and maps its numeric action codes to operations. Each operation shows the loading overlay
 * and runs a DvrDataManager observable on the io scheduler with results delivered on the main
 * thread; it then hides the overlay and either toasts and dismisses, or shows an error dialog and
 * stays open. Subscriptions live in one CompositeSubscription that onDestroyView clears, and a
 * Picasso-loaded poster is cropped to the dialog's aspect ratio as the background.
 */
package com.rentaria.elevate.mobile.ui.dvr.view.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.logging.report.PageLog;
import com.rentaria.elevate.mobile.ui.dialogs.Dialogs;
import com.rentaria.elevate.mobile.ui.dvr.view.utils.BufferOptionUtils;
import com.rentaria.elevate.mobile.ui.dvr.view.widget.holder.RecordOptionPageViewHolder;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserRecordingInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserSeriesRecordingInfo;
import com.rentaria.elevate.mobile.ui.widgets.LoadingIndicatorView;
import com.rentaria.elevate.mobile.utils.FormatterUtils;
import com.rentaria.elevate.mobile.utils.PageId;
import com.rentaria.elevate.mobile.utils.UIUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import javax.inject.Inject;

import jp.wasabeef.picasso.transformations.CropTransformation;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Implements PageLog so the fragment itself can be handed to the Dialogs error and warning
 * helpers; getPage reports it as DVR_Record_Options.
 */
public class RecordOptionDialog extends DialogFragment implements PageLog {

    /**
     * Holds every in-flight DvrDataManager subscription started by this dialog. clear() in
     * onDestroyView unsubscribes them all but leaves the composite usable, so a recreated view can
     * add new ones.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();
    /**
     * Keys shared by the arguments bundle written in getInstance and the savedInstanceState bundle
     * read in onCreateView.
     */
    private static final String MEDIA_REQUEST_DATA = "MEDIA_DATA";
    private static final String MEDIA_REQUEST_SERIES = "MEDIA_IS_SERIES";
    private static final String MEDIA_REQUEST_BUFFERSTARTTIME = "MEDIA_BUFFERSTARTTIME";
    /**
     * Also used as the fragment tag when the buffer picker dialog is shown.
     */
    public static final String TAG = RecordOptionDialog.class.getSimpleName();
    private RecordOptionPageViewHolder mViewHolder;
    private TextView mToolBarTitle;
    private LoadingIndicatorView mLoadingIndicatorView;
    /**
     * When true, the title reads "modify series" whatever recording exists; the flag is also
     * passed to the view holder's updateView.
     */
    private boolean mIsSeries;
    /**
     * Stays null until restored in onCreateView or read from the arguments in onResume; the null
     * check in onResume relies on this so the arguments are loaded only once.
     */
    private UserMediaInfo mMediaInfo;

    /**
     * Filled by the injection call at the start of onCreateView, which runs before onResume and
     * renderMedia use it.
     */
    @Inject
    DvrDataManager mDvrDataManager;
    /**
     * Optional single listener, called from onDismiss after the dialog closes.
     */
    private OnDismissListener mOnDismissListener;
    /**
     * Read from a resource in onCreateView, before onViewCreated needs it for setBackgroundImage
     * and the view holder constructor.
     */
    private boolean isTablet;
    /**
     * Passed only to scheduleRecording; when no value was supplied it falls back to the current
     * time at the moment the bundle is read.
     */
    private long mBufferStartTime;
    /**
     * Keeps the most recently opened buffer picker so its dismiss callback can read the chosen
     * value back from it.
     */
    private RecordBufferOptionDialog mBufferOptionDialog;
    /**
     * Set to this in onCreateDialog and passed to every Dialogs helper so the error and warning
     * dialogs can log against this page.
     */
    private PageLog mPageLog;

    /**
     * Leaves out the buffer start time, so a later read of that key gives
     * System.currentTimeMillis() at that moment.
     */
    public static RecordOptionDialog getInstance(UserMediaInfo media, boolean isSeries) {
        RecordOptionDialog dialog = new RecordOptionDialog();
        Bundle args = new Bundle();
        args.putParcelable(MEDIA_REQUEST_DATA, media);
        args.putBoolean(MEDIA_REQUEST_SERIES, isSeries);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Same as the two-argument factory, but also stores the buffer start time that createRecording
     * passes to scheduleRecording.
     */
    public static RecordOptionDialog getInstance(UserMediaInfo media, boolean isSeries, long bufferStartTime) {
        RecordOptionDialog dialog = new RecordOptionDialog();
        Bundle args = new Bundle();
        args.putParcelable(MEDIA_REQUEST_DATA, media);
        args.putBoolean(MEDIA_REQUEST_SERIES, isSeries);
        args.putLong(MEDIA_REQUEST_BUFFERSTARTTIME, bufferStartTime);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Clears the subscriptions before the view is torn down. Otherwise a result arriving later
     * would run callbacks that touch the overlay, resources and activity of a fragment with no
     * view.
     */
    @NonNull
    @Override
    public void onDestroyView() {
        mSubscriptions.clear();
        super.onDestroyView();
    }

    /**
     * Uses a full-screen dialog style. mPageLog is assigned here, before any view or operation
     * exists.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mPageLog = this;
        return new Dialog(getActivity(), R.style.dialog_full_screen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Injection has to come first because later lifecycle steps call mDvrDataManager.
        App.get().getAppComponent().inject(this);
        // Makes the window itself transparent, so only the layout and the poster set in
        // setBackgroundImage are drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Restored values take priority; because mMediaInfo is then non-null, onResume does not
        // fall back to the arguments.
        if (savedInstanceState != null) {
            mMediaInfo = savedInstanceState.getParcelable(MEDIA_REQUEST_DATA);
            mIsSeries = savedInstanceState.getBoolean(MEDIA_REQUEST_SERIES, false);
            mBufferStartTime = savedInstanceState.getLong(MEDIA_REQUEST_BUFFERSTARTTIME, System.currentTimeMillis());
        }
        isTablet = getResources().getBoolean(R.bool.is_tablet);
        return inflater.inflate(R.layout.dialog_record_option, container, false);
    }

    /**
     * getView() is non-null from here, which setBackgroundImage needs; isTablet was already set in
     * onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBackgroundImage();
        // The view holder has to be bound here because onResume calls renderMedia, which uses it
        // without a null check.
        mViewHolder = new RecordOptionPageViewHolder(isTablet);
        mViewHolder.bind(view.findViewById(R.id.content_view));
        mLoadingIndicatorView = (LoadingIndicatorView) view.findViewById(R.id.container_loading_overlay);
        // The close icon dismisses directly, which still triggers onDismiss and the external
        // listener.
        view.findViewById(R.id.image_close).setOnClickListener(v -> dismiss());
        // Colours the toolbar with the branding theme's header colour.
        view.findViewById(R.id.toolbar).setBackgroundColor(App.get().getBrandingUtil().getThemeConfig().getHeaderColor(getContext()));
        // Kept for renderMedia, which checks it for null before setting the title.
        mToolBarTitle = (TextView) view.findViewById(R.id.toolbar_title);
    }

    /**
     * Renders again on every resume, so recording state is looked up fresh and the action listener
     * is replaced. The arguments are read only while mMediaInfo is still null.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mMediaInfo == null) {
            mMediaInfo = getArguments().getParcelable(MEDIA_REQUEST_DATA);
            mIsSeries = getArguments().getBoolean(MEDIA_REQUEST_SERIES, false);
            mBufferStartTime = getArguments().getLong(MEDIA_REQUEST_BUFFERSTARTTIME, System.currentTimeMillis());
        }
        renderMedia(mMediaInfo);
    }

    /**
     * Builds "title - season/episode text" for the toast, adding the suffix only when the
     * formatter returns something non-empty. For example, title "News" with an empty formatted
     * name gives just "News".
     */
    private void showCreateRecordingToast() {
        StringBuilder recordedMsg = new StringBuilder();
        recordedMsg.append(mMediaInfo.title);
        String name = FormatterUtils.formatSeasonEpisodeTitleForSeries(mMediaInfo.season, mMediaInfo.episodeNum, mMediaInfo.episodeName);
        if (!TextUtils.isEmpty(name)) {
            recordedMsg.append(" - ");
            recordedMsg.append(name);
        }
        // Looks up the recording state at toast time. If the recording is not marked as scheduled,
        // the "now recording" text is used; otherwise the "scheduled" text.
        UserRecordingInfo ui = mDvrDataManager.getRecordingByMediaId(mMediaInfo.getMediaID());
        if (!ui.isSchedule()) {//not scheduled, so now record
            Toast.makeText(getActivity(), getResources().getString(R.string.now_recording_message, recordedMsg.toString()), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.schedule_recording_created_message, recordedMsg.toString()), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Schedules one recording of the media item with the chosen pre and post buffers and the
     * stored buffer start time.
     */
    private void createRecording(final String mediaID, final int preBuffer, final int postBuffer) {
        // Every callback path below hides this overlay again, including errors.
        mLoadingIndicatorView.show();
        // The request runs on the io scheduler and callbacks come back on the main thread, where
        // the toasts, dialogs and overlay calls must run.
        mSubscriptions.add(mDvrDataManager.scheduleRecording(mediaID, preBuffer, postBuffer, mBufferStartTime)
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
                        // A thrown error has no server code, so -1 is passed in place of an error
                        // code.
                        Dialogs.showCreateRecordingError(getActivity(), -1, mPageLog);
                    }

                    @Override
                    public void onNext(DvrDataManager.DvrDataResult dvrDataResult) {
                        mLoadingIndicatorView.hide();
                        if (dvrDataResult.success) {
                            // On success with a quota warning, the toast and dismiss wait until
                            // the warning dialog closes, so the user sees the warning before this
                            // dialog disappears.
                            if (dvrDataResult.warnCode == DvrDataManager.DvrDataResult.WARN_QUOTA) {
                                Dialogs.showCreateRecordingQuotaWarning(RecordOptionDialog.this.getActivity(), dvrDataResult.errorCode, mPageLog).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        showCreateRecordingToast();
                                        dismiss();
                                    }
                                });
                            } else {
                                showCreateRecordingToast();
                                dismiss();
                            }

                        } else {
                            // On failure the dialog stays open with its current choices, so the
                            // user can try again.
                            Dialogs.showCreateRecordingError(getActivity(), dvrDataResult.errorCode, mPageLog);
                        }
                    }
                }));
    }

    /**
     * Schedules a series rule for the media item's series; allEpisodes comes from the view
     * holder's choice.
     */
    private void createSeriesRecording(final UserMediaInfo userMediaInfo, int preBuffer, int postBuffer, boolean allEpisodes) {
        mLoadingIndicatorView.show();

        mSubscriptions.add(mDvrDataManager.scheduleSeriesRecording(userMediaInfo, preBuffer, postBuffer, allEpisodes)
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
                        Dialogs.showCreateSeriesRecordingError(getActivity(), -1, mPageLog);
                    }

                    @Override
                    public void onNext(DvrDataManager.DvrDataResult dvrDataResult) {
                        mLoadingIndicatorView.hide();
                        if (dvrDataResult.success) {
                            if (dvrDataResult.warnCode == DvrDataManager.DvrDataResult.WARN_QUOTA) {
                                Dialogs.showCreateSeriesQuotaWarning(RecordOptionDialog.this.getActivity(), dvrDataResult.errorCode,mPageLog).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // Series messages use only the title, with no season or
                                        // episode suffix.
                                        String recordExistTag = mMediaInfo.title;
                                        Toast.makeText(getActivity(), getResources().getString(R.string.schedule_recording_created_message, "" + recordExistTag), Toast.LENGTH_SHORT).show();

                                        dismiss();
                                    }
                                });
                            } else {
                                String recordExistTag = mMediaInfo.title;
                                Toast.makeText(getActivity(), getResources().getString(R.string.schedule_recording_created_message, "" + recordExistTag), Toast.LENGTH_SHORT).show();

                                dismiss();
                            }
                        } else {
                            Dialogs.showCreateSeriesRecordingError(getActivity(), dvrDataResult.errorCode, mPageLog);
                        }
                    }
                }));
    }

    /**
     * Serves both the delete action and the cancel-scheduled action. The toast text depends on
     * whether the recording was marked as scheduled in the recordingInfo captured at render time.
     */
    private void deleteRecording(final UserRecordingInfo recordingInfo) {
        mLoadingIndicatorView.show();
        mSubscriptions.add(mDvrDataManager.deleteRecording(recordingInfo.recordingID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DvrDataManager.DvrDataResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mLoadingIndicatorView.hide();
                        Dialogs.showDeleteRecordingsError(getActivity(), -1, mPageLog);
                    }

                    @Override
                    public void onNext(DvrDataManager.DvrDataResult dvrDataResult) {
                        mLoadingIndicatorView.hide();
                        if (dvrDataResult.success) {
                            StringBuilder recordingTag = new StringBuilder();
                            recordingTag.append(mMediaInfo.title);
                            String name = FormatterUtils.formatSeasonEpisodeTitleForSeries(mMediaInfo.season, mMediaInfo.episodeNum, mMediaInfo.episodeName);
                            if (!TextUtils.isEmpty(name)) {
                                recordingTag.append(" - ");
                                recordingTag.append(name);
                            }
                            // A scheduled recording gets the "schedule cancelled" message; an
                            // existing one gets "recording deleted".
                            if (recordingInfo.isSchedule())
                                Toast.makeText(getActivity(), getResources().getString(R.string.schedule_cancel_message, recordingTag.toString()), Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(getActivity(), getResources().getString(R.string.recording_deleted_message, recordingTag.toString()), Toast.LENGTH_SHORT).show();
                            RecordOptionDialog.this.dismiss();
                        } else {
                            Dialogs.showDeleteRecordingError(getActivity(), dvrDataResult.errorCode, mPageLog);
                        }
                    }
                }));
    }

    /**
     * Changes only the pre and post buffers of an existing recording, found by its recording id.
     */
    private void updateRecording(String recordingId, final int prebuffer, final int postbuffer) {
        mLoadingIndicatorView.show();

        mSubscriptions.add(mDvrDataManager.updatePrePostBuffer(recordingId, prebuffer, postbuffer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DvrDataManager.DvrDataResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mLoadingIndicatorView.hide();
                        Dialogs.showUpdateRecordingsError(getActivity(), -1, mPageLog);
                    }

                    @Override
                    public void onNext(DvrDataManager.DvrDataResult dvrDataResult) {
                        mLoadingIndicatorView.hide();
                        if (dvrDataResult.success) {
                            StringBuilder recordingTag = new StringBuilder();
                            recordingTag.append(mMediaInfo.title);
                            String name = FormatterUtils.formatSeasonEpisodeTitleForSeries(mMediaInfo.season, mMediaInfo.episodeNum, mMediaInfo.episodeName);
                            if (!TextUtils.isEmpty(name)) {
                                recordingTag.append(" - ");
                                recordingTag.append(name);
                            }
                            Toast.makeText(getActivity(), getResources().getString(R.string.recording_modified_message, recordingTag.toString()), Toast.LENGTH_SHORT).show();
                            RecordOptionDialog.this.dismiss();
                        } else {
                            Dialogs.showUpdateRecordingsError(getActivity(), dvrDataResult.errorCode, mPageLog);
                        }
                    }
                }));
    }

    /**
     * Updates the series rule identified by series id and channel with new buffers and the
     * all-episodes choice.
     */
    private void updateSeriesRecording(String seriesRecordID, String channelId, final int prebuffer, final int postbuffer, boolean allEpisode) {
        mLoadingIndicatorView.show();

        mSubscriptions.add(mDvrDataManager.updateSeriesRecoding(seriesRecordID, channelId, prebuffer, postbuffer, allEpisode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DvrDataManager.DvrDataResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mLoadingIndicatorView.hide();
                        Dialogs.showUpdateSeriesRecordingError(getActivity(), -1, mPageLog);
                    }

                    @Override
                    public void onNext(DvrDataManager.DvrDataResult dvrDataResult) {
                        mLoadingIndicatorView.hide();
                        if (dvrDataResult.success) {
                            String recordExistTag = mMediaInfo.title;
                            Toast.makeText(getActivity(), getResources().getString(R.string.series_modified_message, "" + recordExistTag), Toast.LENGTH_SHORT).show();

                            RecordOptionDialog.this.dismiss();
                        } else {
                            Dialogs.showUpdateSeriesRecordingError(getActivity(), dvrDataResult.errorCode, mPageLog);
                        }
                    }
                }));
    }

    /**
     * Looks up an existing recording by media id and a series rule by channel and series id, then
     * picks the title. The series flag wins over an existing recording, which wins over a new one;
     * for example, a non-series open with a found recording shows "modify recording".
     */
    public void renderMedia(UserMediaInfo userMediaInfo) {
        final UserRecordingInfo recordingInfo = mDvrDataManager.getRecordingByMediaId(userMediaInfo.mediaID);
        // Final alias so the anonymous listener can capture the media item.
        final UserMediaInfo mediaInfo = userMediaInfo;
        UserSeriesRecordingInfo seriesRecordingInfo = mDvrDataManager.getSeriesRecording(userMediaInfo.channelId, userMediaInfo.seriesID);
        if (mToolBarTitle != null) {
            if (mIsSeries) {
                mToolBarTitle.setText(R.string.modify_series);
            } else if (recordingInfo != null) {
                mToolBarTitle.setText(R.string.modify_recording);
            } else {
                mToolBarTitle.setText(R.string.record);
            }
        }
        mViewHolder.updateView(userMediaInfo, recordingInfo, seriesRecordingInfo, mIsSeries);
        // Replaced on each render; the listener keeps the recordingInfo found during this render.
        mViewHolder.setRecordActionListener(new RecordOptionPageViewHolder.RecordOptionActionListener() {
            @Override
            public void onAction(int actionType, int preBuffer, int postBuffer, boolean allEpisodes) {
                // Action codes come from the view holder; any code not listed here does nothing.
                switch (actionType) {
                    case 0: // record
                        createRecording(mediaInfo.mediaID, preBuffer, postBuffer);
                        break;
                    case 1: // record series
                        createSeriesRecording(userMediaInfo, preBuffer, postBuffer, allEpisodes);
                        break;
                    case 4: // delete recording
                        // Without an existing recording there is nothing to delete, so the action
                        // is ignored; when there is one, a confirmation comes first.
                        if (recordingInfo != null) {
                            Dialogs.showDeleteRecordingAlert(
                                    getActivity(),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            deleteRecording(recordingInfo);
                                        }
                                    });
                        }
                        break;
                    case 2: // cancel scheduled recording
                        if (recordingInfo != null) {
                            Dialogs.showCancelScheduleRecordingAlert(getActivity(),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            deleteRecording(recordingInfo);
                                        }
                                    });
                        }
                        break;
                    case 6: // cancel series
                        // Both series actions below show their own confirmation dialog before
                        // calling the data manager.
                        cancelSeries(mediaInfo.seriesID, mediaInfo.channelId);
                        break;
                    case 5: // delete all recordings of the series
                        deleteSeriesRecordings(mediaInfo.seriesID, mediaInfo.channelId);
                        break;
                    case 7: // close
                        dismiss();
                        break;
                    case 10: // modify recording
                        // Buffer changes apply only when a recording already exists for this media
                        // item.
                        if (recordingInfo != null) {
                            updateRecording(recordingInfo.recordingID, preBuffer, postBuffer);
                        }
                        break;
                    case 11: // modify series
                        if (userMediaInfo != null) {
                            updateSeriesRecording(userMediaInfo.seriesID, userMediaInfo.channelId, preBuffer, postBuffer, allEpisodes);
                        }
                        break;
                    case 8: // choose start buffer
                        // Opens the start-buffer picker at the current pre-buffer value.
                        // executePendingTransactions runs the show transaction at once, so the
                        // picker is attached before its dismiss listener is set.
                        mBufferOptionDialog = RecordBufferOptionDialog.getInstance(BufferOptionUtils.TYPE_START_BUFFER, preBuffer);
                        mBufferOptionDialog.show(getFragmentManager(), TAG);
                        getFragmentManager().executePendingTransactions();
                        mBufferOptionDialog.setOnDismissListener(new RecordBufferOptionDialog.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Copies the picked value back into the view holder; nothing is
                                // sent to the server until a later record or modify action.
                                mViewHolder.setPreRecordingBufferValue(mBufferOptionDialog.getBufferValue());
                            }
                        });
                        break;
                    case 9: // choose stop buffer
                        // Same as the start-buffer picker, but for the post-buffer value.
                        mBufferOptionDialog = RecordBufferOptionDialog.getInstance(BufferOptionUtils.TYPE_STOP_BUFFER, postBuffer);
                        mBufferOptionDialog.show(getFragmentManager(), TAG);
                        getFragmentManager().executePendingTransactions();
                        mBufferOptionDialog.setOnDismissListener(new RecordBufferOptionDialog.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                mViewHolder.setPostRecordingBufferValue(mBufferOptionDialog.getBufferValue());
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * After confirmation, removes the series rule for the given series id and channel through
     * deleteSeriesRecording, then toasts the title and dismisses.
     */
    private void cancelSeries(final String tag, final String channelId) {
        Dialogs.showCancelSeriesAlert(
                getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        mLoadingIndicatorView.show();
                        mSubscriptions.add(mDvrDataManager.deleteSeriesRecording(tag, channelId)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<DvrDataManager.DvrDataResult>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        mLoadingIndicatorView.hide();
                                        Dialogs.showCancelSeriesRecordingError(getActivity(), -1, mPageLog);
                                    }

                                    @Override
                                    public void onNext(DvrDataManager.DvrDataResult dvrDataResult) {
                                        mLoadingIndicatorView.hide();
                                        if (dvrDataResult.success) {
                                            String recordExistTag = mMediaInfo.title;
                                            Toast.makeText(getActivity(), getResources().getString(R.string.series_cancel_message, "" + recordExistTag), Toast.LENGTH_SHORT).show();
                                            dismiss();
                                        } else {
                                            Dialogs.showCancelSeriesRecordingError(getActivity(), dvrDataResult.errorCode, mPageLog);
                                        }
                                    }
                                }));
                    }
                });

    }

    /**
     * After confirmation, calls deleteRecordings with the series id and channel, then shows the
     * "all recordings deleted" toast with the title. Failures use the same error helper as single
     * deletes.
     */
    private void deleteSeriesRecordings(final String tag, final String channelId) {
        Dialogs.showDeleteAllRecordingsAlert(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mLoadingIndicatorView.show();
                mSubscriptions.add(mDvrDataManager.deleteRecordings(tag, channelId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<DvrDataManager.DvrDataResult>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                mLoadingIndicatorView.hide();
                                Dialogs.showDeleteRecordingsError(getActivity(), -1, mPageLog);
                            }

                            @Override
                            public void onNext(DvrDataManager.DvrDataResult dvrDataResult) {
                                mLoadingIndicatorView.hide();
                                if (dvrDataResult.success) {
                                    String recordExistTag = mMediaInfo.title;
                                    Toast.makeText(getActivity(), getResources().getString(R.string.all_recordings_deleted_message, "" + recordExistTag), Toast.LENGTH_SHORT).show();
                                    dismiss();
                                } else {
                                    Dialogs.showDeleteRecordingsError(getActivity(), dvrDataResult.errorCode, mPageLog);
                                }
                            }
                        }));
            }
        });

    }

    private void setBackgroundImage() {
        // The poster is applied to this inner view, not to the dialog window.
        final View rootView = getView().findViewById(R.id.main_content);
        if (isTablet) {
            // fixed dialog size on tablets
            int width = (int) getResources().getDimensionPixelOffset(R.dimen.dvr_record_option_tablet_width);
            int height = (int) getResources().getDimensionPixelOffset(R.dimen.dvr_record_option_tablet_height);
            rootView.getLayoutParams().width = width;
            rootView.getLayoutParams().height = height;
        }

        // These sizes set the crop aspect ratio: the tablet's fixed size, or the screen that the
        // dialog fills on a phone (no layout has run yet, so the view's own size is still 0). For
        // example, 800 by 1200 gives 800 / 1200 ≈ 0.667, cropped around the centre of the poster.
        Point displaySize = UIUtils.getDisplaySize(getActivity().getWindowManager());
        int screenWidth = isTablet ? rootView.getLayoutParams().width : displaySize.x;
        int screenHeight = isTablet ? rootView.getLayoutParams().height : displaySize.y;

        // Sets the loaded bitmap as the view's background. On failure nothing changes, so the
        // existing background stays.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                rootView.setBackground(new BitmapDrawable(rootView.getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        // Poster URL from the branding theme; the crop below uses the width-to-height ratio
        // computed above.
        final String backgroundPosterURL = App.get().getBrandingUtil().getThemeConfig().getBackgroundPosterURL(getContext());
        App.get().getImageLoader().fetchImageFromURL(backgroundPosterURL).transform(new CropTransformation((float) screenWidth / screenHeight, CropTransformation.GravityHorizontal.CENTER, CropTransformation.GravityVertical.CENTER)).into(target);
        // keeps a strong reference to the target while the image loads
        rootView.setTag(target);
    }

    /**
     * The page id this dialog reports for logging.
     */
    @Override
    public PageId getPage() {
        return PageId.DVR_Record_Options;
    }

    /**
     * Holds at most one listener; a new call replaces the previous one and null turns notification
     * off.
     */
    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    /**
     * Runs for every way the dialog closes (close icon, action 7, or after a successful
     * operation); the base class is told first, then the external listener.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    /**
     * Callback with no arguments, used by callers that need to know when this dialog has gone.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

}
