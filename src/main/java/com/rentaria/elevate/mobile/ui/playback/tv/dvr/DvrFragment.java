/*
 * Plays a single DVR recording inside the shared player framework, which asks this fragment to
 * build its view holder, progress handler, UI helper, callback and presenter. The recording and a
 * start offset come from the fragment arguments. The presenter drives the screen through the
 * TvPlayerView callbacks: onLeaseCreated loads the stream, and updateUi lays out the times,
 * progress reader and controls. Every error path ends in showErrorMessage, which shows the text,
 * stops the presenter and posts a failed-media metric. Network and branding receivers are
 * registered in onResume and removed in onPause, and the bookmark is saved on each pause.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.dvr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.analytics.AnalyticsDataManager;
import com.rentaria.elevate.mobile.analytics.MetricAdInsertEvent;
import com.rentaria.elevate.mobile.analytics.MetricMediaEvent;
import com.rentaria.elevate.mobile.commons.entities.OperatorContact;
import com.rentaria.elevate.mobile.di.AppComponent;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.logging.report.UiLog;
import com.rentaria.elevate.mobile.mvp.interactor.UserManagementInteractor;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserRecordingInfo;
import com.rentaria.elevate.mobile.ui.playback.tv.TvPlayerView;
import com.rentaria.elevate.mobile.ui.playback.tv.TvPlayerViewHolder;
import com.rentaria.elevate.mobile.utils.DateUtils;
import com.rentaria.elevate.mobile.utils.NetworkUtils;
import com.rentaria.elevate.mobile.utils.PageId;
import com.rentaria.elevate.mobile.utils.branding.BrandingUpdateBroadcastReceiver;
import com.rentaria.elevate.mobile.utils.branding.BrandingUpdateListener;
import com.rentaria.elevate.mobile.utils.network.NetworkStateListener;
import com.rentaria.elevate.mobile.utils.network.NetworkStateReceiver;
import com.caldelio.player.player.base.BasePlayerUiHelper;
import com.caldelio.player.player.base.BaseProgressHandler;
import com.caldelio.player.player.base.Callback;
import com.caldelio.player.player.base.ExtraUiFunctionsHandler;
import com.caldelio.player.player.base.FragmentBasePlayer;
import com.caldelio.player.player.base.PlayerAdapter;
import com.caldelio.player.player.base.PlayerContract;
import com.caldelio.player.player.base.bookmark.BookMarkUtils;
import com.caldelio.player.player.base.listeners.PlayClickListener;
import com.caldelio.player.player.exo.ExoPlayerError;

import java.util.Locale;

import javax.inject.Inject;

import org.apache.commons.lang3.time.DurationFormatUtils;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DvrFragment extends FragmentBasePlayer<UserMediaInfo, TvPlayerViewHolder> implements TvPlayerView<UserMediaInfo>, BrandingUpdateListener, NetworkStateListener, PlayClickListener {
    /**
     * One hour in milliseconds (60 × 60 × 1000 = 3,600,000), the threshold updateUi uses to choose
     * H:mm:ss over mm:ss.
     */
    private static final long HOUR = 60L * 60L * 1000;
    private BrandingUpdateBroadcastReceiver mBrandingUpdateBroadcastReceiver;
    /**
     * Set only in buildPresenter; onLeaseCreated, onRestartClicked and showErrorMessage call it,
     * so they depend on the base class having built the presenter first.
     */
    protected DvrPresenter mPresenterTvPlayer;

    @Inject
    OperatorContact mOperatorContact;

    @Inject
    UserManagementInteractor mUserManagementInteractor;

    @Inject
    DvrDataManager mDvrDataManager;

    @Inject
    AnalyticsDataManager mAnalyticsDataManager;

    private NetworkStateReceiver networkStateReceiver;

    /**
     * Kept so onDetach can cancel a pending network-restriction message lookup started by
     * showNetworkBlocked.
     */
    private Subscription mNetworkRestrictionSubscription;

    public DvrFragment() {
        // Injection runs in the constructor, so the four @Inject fields are set before any
        // lifecycle callback or factory method below reads them.
        AppComponent.Injector.getComponent().inject(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBrandingUpdateBroadcastReceiver = new BrandingUpdateBroadcastReceiver();
        // Both receivers are created once per fragment instance here; onResume and onPause only
        // register and unregister them.
        networkStateReceiver = new NetworkStateReceiver(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        UiLog.logPageOpen(getPage());
        // Applies the current branding on every resume, because branding broadcasts are only
        // received while the receiver is registered.
        brandingUpdated();
        addBroadcastReceiver();

        BookMarkUtils.getInstance(App.get()).clear();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((DvrProgressHandler) progressHandler).saveBookmark();
        // Undoes the registration made in onResume, so each resume and pause stay paired.
        removeBroadcastReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Null when showNetworkBlocked never needed the server lookup, because a server message
        // was supplied or the method was never called.
        if (mNetworkRestrictionSubscription != null) {
            mNetworkRestrictionSubscription.unsubscribe();
        }
    }

    @Override
    public void resumeStream() {
        // Progress updates are re-enabled before the adapter resumes; onPlayMediaClicked also ends
        // up here.
        progressHandler.setProgressUpdateEnabled(true);
        getPlayerAdapter().resume();
    }

    public void closePlayer() {
        getActivity().finish();
    }

    @Override
    public void onLeaseCreated(UserMediaInfo asset, boolean isPauseAfterFirstFrame) {
        // The presenter loads the leased asset and holds on the first frame when
        // isPauseAfterFirstFrame is true.
        mPresenterTvPlayer.loadStream(asset, isPauseAfterFirstFrame);
    }

    @Override
    public void showNotAbleToProcess(int code) {
        // Fills two placeholders in the localized template: the operator's tech-support number and
        // the numeric code.
        final String msg = getActivity().getString(R.string.error_unable_to_process)
                .replace("{OP_NUMBER}", mOperatorContact.getPhoneNumberTechSupport())
                .replace("{ERROR_CODE}", String.valueOf(code));
        showErrorMessage(msg, code);
    }

    @Override
    public void showMaxViewersHasBeenReached(final int response) {

        String msg;
        // Codes 4101 and 4102 each have their own message, and 4103 and 4104 share one. Any other
        // code falls back to a generic template with the code filled in.
        switch (response) {
            case 4101:
                msg = getActivity().getString(R.string.error_max_out_of_home_concurrent_views);
                break;
            case 4102:
                msg = getActivity().getString(R.string.error_max_channel_concurrent_views);
                break;
            case 4103:
            case 4104:
                msg = getActivity().getString(R.string.error_max_account_concurrent_views);
                break;
            default:
                msg = getActivity().getString(R.string.error_max_concurrent_views)
                        .replace("{ERROR_CODE}", String.valueOf(response));
                break;
        }
        showErrorMessage(msg, response);
    }

    @Override
    public void showChannelNotAvailable(int errorCode) {

        String msg = getActivity().getString(R.string.error_notavailable_due_programming_blackout);
        msg = msg.replace("{ERROR_CODE}", String.valueOf(errorCode));
        showErrorMessage(msg, errorCode);
    }

    @Override
    public void showGeoBlocked(int errorCode) {
        String msg = getActivity().getString(R.string.error_invalid_location);
        msg = msg.replace("{ERROR_CODE}", String.valueOf(errorCode));
        showErrorMessage(msg, errorCode);
    }

    @Override
    public void showNetworkBlocked(final int errorCode, String serverMessage) {
        // A null or empty server message triggers an asynchronous lookup of a localized
        // restriction text. Otherwise the server text is shown directly, with the code in front.
        if(serverMessage == null || serverMessage.isEmpty()) {
            // The lookup runs on the io scheduler and reports on the main thread, because every
            // callback writes to views.
            mNetworkRestrictionSubscription = mUserManagementInteractor.getCPLNetworkRestrictionMsg(Locale.getDefault()).
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // If the lookup fails, the invalid-network template with the code is
                            // shown instead.
                            String msg = getActivity().getString(R.string.error_invalid_network)
                                    .replace("{ERROR_CODE}", String.valueOf(errorCode));
                            showErrorMessage(msg, errorCode);
                        }

                        @Override
                        public void onNext(String n) {
                            // A null result falls back to the same invalid-network template used
                            // on failure.
                            if(n != null) {
                                showErrorMessage(n, errorCode);
                            } else {
                                String msg = getActivity().getString(R.string.error_invalid_network)
                                        .replace("{ERROR_CODE}", String.valueOf(errorCode));
                                showErrorMessage(msg, errorCode);
                            }
                        }
                    });
        } else {
            // For code 12 and the text "Blocked", the shown text is "Error Code: 12", then a
            // newline, then "Blocked".
            showErrorMessage("Error Code: " + errorCode + "\n" + serverMessage, errorCode);
        }
    }

    @Override
    public void showContentIsUnavailable(int errorCode) {
        String msg = getActivity().getString(R.string.error_unavailable_content);
        msg = msg.replace("{ERROR_CODE}", String.valueOf(errorCode));
        showErrorMessage(msg, errorCode);
    }

    @Override
    public void showStreamBlockedOnDevice(int errorCode) {
        String msg = getActivity().getString(R.string.error_invalid_devicetype);
        msg = msg.replace("{ERROR_CODE}", String.valueOf(errorCode));
        showErrorMessage(msg, errorCode);
    }

    @Override
    public void showConnectionLostErrorMessage() {
        String msg = getActivity().getString(R.string.network_error_body);
        // No server code exists for a lost connection, so 0 goes to analytics.
        showErrorMessage(msg, 0);
    }

    @Override
    public void showGeneralErrorMessage(int errorCode) {
        String msg = getActivity().getString(R.string.error_message_generic_player);
        // This template uses the {CODE} placeholder, unlike the {ERROR_CODE} used by the other
        // messages.
        msg = msg.replace("{CODE}", String.valueOf(errorCode));
        showErrorMessage(msg, errorCode);
    }

    @Override
    public void brandingUpdated() {
        getUiHelper().updateBranding(false);
    }

    @Override
    public void onConnectionLost() {
    }

    @Override
    public void onConnectionRestored() {
        // Restarting the stream when connectivity returns is the only network reaction here;
        // onConnectionLost does nothing.
        startStream(true);
    }

    @Override
    public TvPlayerViewHolder buildViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new TvPlayerViewHolder(inflater.inflate(R.layout.fragment_player, parent, false));
    }

    @Override
    public BaseProgressHandler buildProgressHandler(PlayerAdapter playerAdapter) {
        // A progress reader is attached only when the argument asset resolves to a recording in
        // DvrDataManager; updateUi sets a reader again once the asset has loaded.
        DvrProgressHandler progressHandler = new DvrProgressHandler(getViewHolder(), this);
        UserMediaInfo asset = getAsset();
        if(asset != null) {
            UserRecordingInfo mediaItem = mDvrDataManager.getRecordingByMediaId(asset.mediaID);
            if (mediaItem != null) {
                progressHandler.setProgressReader(new DvrProgressReader(getPlayerAdapter(), mediaItem));
            }
        }
        return progressHandler;
    }

    @Override
    public BasePlayerUiHelper buildUiHelper(FragmentBasePlayer fbp, TvPlayerViewHolder vh, BaseProgressHandler ph) {
        return new DvrUiHelper(fbp, vh, ph, new DvrUiHelper.VisibilityOverride(vh), mDvrDataManager);

    }

    @Override
    protected Callback buildCallback() {
        return new DvrPlayerCallback(this, getViewHolder(), null);
    }

    @Override
    public ExtraUiFunctionsHandler buildExtraUiFunctionsHandler() {
        return null;
    }

    @Override
    public UserMediaInfo getAsset() {
        // The arguments carry the recording under "asset" and the start position under "offset".
        // Without arguments the asset is null and getOffset returns 0.
        Bundle extras = getArguments();
        if (null == extras) {
            return null;
        }

        return extras.getParcelable("asset");
    }

    private long getOffset() {
        Bundle extras = getArguments();
        if (null == extras) {
            return 0;
        }

        return extras.getLong("offset");
    }

    @Override
    protected PlayerContract.Presenter<UserMediaInfo> buildPresenter() {
        // The offset from the arguments is handed to the presenter once, at build time, and the
        // instance is also kept in mPresenterTvPlayer for direct calls.
        mPresenterTvPlayer = new DvrPresenter(this, getOffset());
        return mPresenterTvPlayer;
    }

    @Override
    public void displayLoading() {
        ((DvrUiHelper) getUiHelper()).displayLoading();
    }

    @Override
    public void displayError() {
        displayPlayerError(ExoPlayerError.UNKNOWN);
    }

    @Override
    public void displayPlayerError(ExoPlayerError error) {
        // A data-source error while offline is reported as a lost connection rather than as a
        // player error.
        if (!NetworkUtils.isConnected(getContext()) && ExoPlayerError.HTTP_DATA_SOURCE_EXCEPTION.equals(error)) {
            showConnectionLostErrorMessage();
            return;
        }

        String msg;
        switch (error) {
            // A 403 response shows the location message; every other error uses the player
            // template with the operator number and the error's code string.
            case INVALID_RESPONSE_CODE_403:
                msg = getActivity().getString(R.string.error_invalid_location);
                break;
            default:
                msg = getActivity().getString(R.string.player_error_message)
                        .replace("{OP_NUMBER}", mOperatorContact.getPhoneNumberTechSupport())
                        .replace("{ERROR_CODE}", error.getErrorCode());
        }
        // Seeking is locked on error, and updateUi turns it back on for the next asset.
        getProgressHandler().enableMultipleColorSeekInteraction(false);
        // Analytics receives the numeric getCode(), while the displayed text uses the
        // getErrorCode() string.
        showErrorMessage(msg, error.getCode());
    }

    @Override
    public void updateUi(UserMediaInfo asset) {
        initInput(asset);
        // Each UI update replaces the activity result, so the caller receives the media id and
        // blocked flag of the last asset shown.
        setResultForActivity(asset);
        getViewHolder().update(asset);

        UserRecordingInfo dvrItem = mDvrDataManager.getRecordingByMediaId(asset.mediaID);
        // A completed recording shows elapsed time from zero to its length; one still in progress
        // shows its scheduled start and end clock times.
        if(dvrItem.isCompleted()) {
            //show duration
            final long duration = dvrItem.endDateTime - dvrItem.startDateTime;
            String startTime;
            String endTime;
            // For 5,400,000 ms (90 minutes), H:mm:ss gives 0:00:00 and 1:30:00. For 2,700,000 ms
            // (45 minutes), mm:ss gives 00:00 and 45:00.
            if (duration >= HOUR) {
                startTime = DurationFormatUtils.formatDuration(0, "H:mm:ss");
                endTime = DurationFormatUtils.formatDuration(duration, "H:mm:ss");
            } else {
                startTime = DurationFormatUtils.formatDuration(0, "mm:ss");
                endTime = DurationFormatUtils.formatDuration(duration, "mm:ss");
            }

            getViewHolder().setStartEndTime(startTime, endTime);
        } else {
            //show time
            getViewHolder().setStartEndTime(DateUtils.formatTime(getContext(), dvrItem.startDateTime),
                    DateUtils.formatTime(getContext(), dvrItem.endDateTime));
        }
        getProgressHandler().enableMultipleColorSeekInteraction(true);
        // Binds the progress bar to this recording, replacing any reader set in
        // buildProgressHandler.
        getUiHelper().getProgressHandler().setProgressReader(new DvrProgressReader(getPlayerAdapter(), dvrItem));
        ((DvrUiHelper) getUiHelper()).setEnabledMenuButton(!asset.isBlocked);
        ((DvrUiHelper) getUiHelper()).applyTheme(true);
        ((DvrUiHelper) getUiHelper()).setVisibilityPauseControls(true);
        // The blocked flag controls both the menu button above and the adapter's blocked-content
        // handling.
        getPlayerAdapter().setBlockedContent(asset.isBlocked);
        // The progress handler starts last, after the reader, theme and controls are in place.
        getProgressHandler().start();
    }

    @Override
    public void updateOSD(UserMediaInfo channel) {

    }

    @Override
    public void showPlaybackResumedDialog() {
    }

    @Override
    public void showUnPausedDialogAvailable() {
    }

    @Override
    public void showRestartOSD(final UserMediaInfo mCurrentAsset) {
    }

    @Override
    public void showRestartTvIsUnAvailable(boolean isRestartingPlayback) {

    }

    @Override
    public void onRestartClicked() {
        // Without arguments there is nothing to reload, so the click is ignored.
        if (getAsset() == null) {
            return;
        }
        // Stops current playback before the presenter reloads the same asset from the start.
        getPlayerAdapter().stop();
        mPresenterTvPlayer.loadAsset();
    }

    @Override
    public void onWatchTvLiveClicked() {
    }

    @Override
    public void showCatchUpIsNotAvailable() {

    }

    @Override
    public void showLiveOSD(UserMediaInfo channel) {
        getUiHelper().getOsdHandler().toggleOsdVisibility();
    }

    @Override
    public void onMediaWatched() {
        getPlayerAdapter().close();
    }

    @Override
    public void goNextProgram(UserMediaInfo mCurrentAsset) {

    }

    @Override
    public void goPreviousProgram(UserMediaInfo mCurrentAsset) {

    }

    @Override
    public void onPlayMediaClicked() {
        // Clears pause-after-open so the stream plays instead of holding on its first frame.
        getPlayerAdapter().setPauseAfterOpen(false);
        resumeStream();
    }

    @Override
    public void close() {
        getActivity().finish();
    }

    @Override
    public void postAdMetric(String eventName, String componentName) {
        mAnalyticsDataManager.postAdInsertMetric(getContentType(), eventName, componentName);
    }

    @Override
    public String getContentType() {
        return MetricAdInsertEvent.METRIC_ADINSERT_TYPE_DVR;
    }

    public PageId getPage() {
        return PageId.OSD_DVR;
    }

    private void addBroadcastReceiver() {
        //Add network broadcast receiver
        networkStateReceiver.setNetworkStateListener(this);
        // The network receiver is registered on the activity, so removeBroadcastReceiver must
        // unregister it through the activity as well.
        getActivity().registerReceiver(networkStateReceiver, NetworkStateReceiver.buildIntentFilter());

        // Add branding broadcast receiver.
        mBrandingUpdateBroadcastReceiver.setBrandingUpdateListener(this);
        // Branding changes arrive as a local broadcast with the action
        // "INTENT_ACTION_BRANDING_CHANGED".
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mBrandingUpdateBroadcastReceiver, new IntentFilter("INTENT_ACTION_BRANDING_CHANGED"));
    }

    private void removeBroadcastReceiver() {
        //Remove network broadcast receiver
        getActivity().unregisterReceiver(networkStateReceiver);

        //Remove branding broadcast receiver.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBrandingUpdateBroadcastReceiver);
    }

    private void setResultForActivity(UserMediaInfo asset) {
        Intent resultIntent = new Intent();
        // The caller reads these extras to learn which recording was played and whether it was
        // blocked.
        resultIntent.putExtra("MEDIA_ID", asset.mediaID);
        resultIntent.putExtra("MEDIA_BLOCKED", asset.isBlocked);
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
    }

    private void showErrorMessage(String message, int errorCode) {
        // Shows the message, stops the presenter, then posts a failed-media metric with position 0
        // and the given code.
        getViewHolder().showErrorMessage(message);
        mPresenterTvPlayer.stop();
        mAnalyticsDataManager.postDvrMetric(MetricMediaEvent.METRIC_MEDIA_FAILED,
                getAsset(), 0, null, errorCode);
    }
}
