/*
 * Hosts catch-up TV playback on top of FragmentBasePlayer. The base class calls the build*
 * factories to assemble the view holder, progress handler, UI helper, callback and presenter, and
 * the CatchUpTvPresenter made in buildPresenter then drives the fragment through the TvPlayerView
 * methods. The asset is read from the "asset" argument. updateUi lays out the relative time labels
 * and the progress reader for that asset. The error methods turn server or player codes into
 * messages and pass them to showErrorMessage, which stops the presenter and posts a failure
 * metric. Network and branding receivers are registered in onResume and removed in onPause, and
 * onStop saves the playback position into a catch-up bookmark.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.catchup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.analytics.AnalyticsDataManager;
import com.rentaria.elevate.mobile.analytics.MetricMediaEvent;
import com.rentaria.elevate.mobile.commons.entities.OperatorContact;
import com.rentaria.elevate.mobile.di.AppComponent;
import com.rentaria.elevate.mobile.logging.report.UiLog;
import com.rentaria.elevate.mobile.mvp.interactor.UserManagementInteractor;
import com.rentaria.elevate.mobile.ui.dialogs.Dialogs;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.playback.base.UiHelper;
import com.rentaria.elevate.mobile.ui.playback.tv.ChannelOptionsCallBack;
import com.rentaria.elevate.mobile.ui.playback.tv.TvPlayerView;
import com.rentaria.elevate.mobile.ui.playback.tv.TvPlayerViewHolder;
import com.rentaria.elevate.mobile.ui.playback.tv.common.CommonProgressHandler;
import com.rentaria.elevate.mobile.utils.NetworkUtils;
import com.rentaria.elevate.mobile.utils.PageId;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.rentaria.elevate.mobile.utils.branding.BrandingUpdateBroadcastReceiver;
import com.rentaria.elevate.mobile.utils.branding.BrandingUpdateListener;
import com.rentaria.elevate.mobile.utils.network.NetworkStateListener;
import com.rentaria.elevate.mobile.utils.network.NetworkStateReceiver;
import com.caldelio.player.player.base.BasePlayerUiHelper;
import com.caldelio.player.player.base.BaseProgressHandler;
import com.caldelio.player.player.base.Callback;
import com.caldelio.player.player.base.ExtraUiFunctionsHandler;
import com.caldelio.player.player.base.FragmentBasePlayer;
import com.caldelio.player.player.base.PLTVBookMark;
import com.caldelio.player.player.base.PlayerAdapter;
import com.caldelio.player.player.base.PlayerContract;
import com.caldelio.player.player.base.bookmark.BookMarkUtils;
import com.caldelio.player.player.base.bookmark.CatchUpBookMark;
import com.caldelio.player.player.base.listeners.PlayClickListener;
import com.caldelio.player.player.exo.ExoPlayerError;

import java.util.Locale;

import javax.inject.Inject;

import org.apache.commons.lang3.time.DurationFormatUtils;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements the player view plus the branding, network-state and play-click listener interfaces,
 * so the fragment registers itself as the listener for each.
 */
@SuppressWarnings("MagicNumber")
public class CatchUpTvFragment extends FragmentBasePlayer<UserMediaInfo, TvPlayerViewHolder>
        implements TvPlayerView<UserMediaInfo>, BrandingUpdateListener, NetworkStateListener, PlayClickListener {

    /**
     * One hour in milliseconds (60 * 60 * 1000 = 3,600,000); updateUi compares the programme
     * length against it to choose between H:mm:ss and mm:ss labels.
     */
    private static final long HOUR = 60 * 60 * 1000;
    /**
     * Null until buildPresenter runs; every presenter call here (loadStream, stop, loadAsset,
     * getLiveMediaInfo) goes through this typed reference.
     */
    private CatchUpTvPresenter mPresenterTvPlayer;
    /**
     * Holds the host activity only when it implements ChannelOptionsCallBack; showLiveOSD and
     * showRestartOSD call it directly, so they expect such a host.
     */
    private ChannelOptionsCallBack channelOptionsCallBack;
    private BrandingUpdateBroadcastReceiver mBrandingUpdateBroadcastReceiver;
    private NetworkStateReceiver networkStateReceiver;
    /**
     * Pending lookup started by showNetworkBlocked, kept so onDetach can cancel it before its
     * callbacks reach getActivity().
     */
    private Subscription mNetworkRestrictionSubscription;
    /**
     * Supplies the tech-support phone number substituted into the error strings.
     */
    @Inject
    OperatorContact mOperatorContact;
    @Inject
    UserManagementInteractor mUserManagementInteractor;

    @Inject
    AnalyticsDataManager mAnalyticsDataManager;


    public CatchUpTvFragment() {
        // Injection runs in the constructor, so the three @Inject fields are set before any
        // lifecycle callback reads them.
        AppComponent.Injector.getComponent().inject(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When the activity does not implement the interface, channelOptionsCallBack simply stays
        // null.
        if (getActivity() instanceof ChannelOptionsCallBack) {
            channelOptionsCallBack = (ChannelOptionsCallBack) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both receivers are created once per instance here and then registered and unregistered
        // on each resume/pause pair.
        mBrandingUpdateBroadcastReceiver = new BrandingUpdateBroadcastReceiver();
        networkStateReceiver = new NetworkStateReceiver(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        UiLog.logPageOpen(getPage());
        // Branding is re-applied on every resume because update broadcasts sent while paused are
        // not received once onPause has removed the receiver.
        brandingUpdated();
        addBroadcastReceiver();
    }

    @Override
    public void onStop() {
        // Only a catch-up bookmark gets the current position saved, so a pause-live-TV bookmark
        // installed by showLiveOSD is left untouched; getRealPosition is read before super.onStop
        // runs.
        if (BookMarkUtils.getInstance(App.get()).getBookMark() instanceof CatchUpBookMark) {
            BookMarkUtils.getInstance(App.get()).getBookMark().updatePausedTimestamp(getPlayerAdapter().getRealPosition());
            BookMarkUtils.getInstance(App.get()).save();
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with addBroadcastReceiver in onResume, so each registration is removed once per
        // pause.
        removeBroadcastReceiver();
    }

    @Override
    public void onDetach() {
        channelOptionsCallBack = null;
        // Cancels a still-pending network-restriction lookup so its onNext or onError cannot show
        // an error after the fragment has detached.
        if (mNetworkRestrictionSubscription != null) {
            mNetworkRestrictionSubscription.unsubscribe();
        }
        super.onDetach();
    }

    @Override
    public void resumeStream() {
        // Progress updates are re-enabled before the adapter resumes so the seek bar follows
        // playback again.
        progressHandler.setProgressUpdateEnabled(true);
        getPlayerAdapter().resume();
    }

    public void closePlayer() {
        getActivity().finish();
    }

    @Override
    public void onLeaseCreated(UserMediaInfo asset, boolean autoPlay) {
        // The lease is ready, so the presenter loads the stream, with the autoPlay flag passed
        // through unchanged.
        mPresenterTvPlayer.loadStream(asset, autoPlay);
    }

    @Override
    public void showNotAbleToProcess(int errorCode) {
        // Fills {OP_NUMBER} with the support number and {ERROR_CODE} with the code; for example,
        // code 500 turns {ERROR_CODE} into "500".
        String errorMessage = getActivity().getString(R.string.error_unable_to_process)
                .replace("{OP_NUMBER}",
                        mOperatorContact.getPhoneNumberTechSupport()).replace("{ERROR_CODE}", String.valueOf(errorCode));
        showErrorMessage(errorMessage, errorCode);
    }

    @Override
    public void showMaxViewersHasBeenReached(int errorCode) {
        String errorMessage;
        // Codes 4101 and 4102 each pick their own message, and 4103 and 4104 share the account
        // message. Any other code falls back to the generic text with {ERROR_CODE} filled in, so
        // only that default message shows the code.
        switch (errorCode) {
            case 4101:
                errorMessage = getActivity().getString(R.string.error_max_out_of_home_concurrent_views);
                break;
            case 4102:
                errorMessage = getActivity().getString(R.string.error_max_channel_concurrent_views);
                break;
            case 4103:
            case 4104:
                errorMessage = getActivity().getString(R.string.error_max_account_concurrent_views);
                break;
            default:
                errorMessage = getActivity().getString(R.string.error_max_concurrent_views).replace("{ERROR_CODE}", String.valueOf(errorCode));
        }
        showErrorMessage(errorMessage, errorCode);
    }

    @Override
    public void showChannelNotAvailable(int errorCode) {
        String errorMessage = getActivity().getString(R.string.error_notavailable_due_programming_blackout).replace
                ("{ERROR_CODE}", String.valueOf(errorCode));
        showErrorMessage(errorMessage, errorCode);
    }

    @Override
    public void showGeoBlocked(int errorCode) {
        String errorMessage = getActivity().getString(R.string.error_invalid_location).replace("{ERROR_CODE}", String.valueOf(errorCode));
        showErrorMessage(errorMessage, errorCode);
    }

    @Override
    public void showNetworkBlocked(int errorCode, String errorMessage) {
        // With no message from the server, the restriction text for the device locale is fetched
        // on an io thread and shown on the main thread; a failed or null result falls back to the
        // error_invalid_network string.
        if (errorMessage == null || errorMessage.isEmpty()) {
            mNetworkRestrictionSubscription = mUserManagementInteractor.getCPLNetworkRestrictionMsg(Locale.getDefault())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                            // The fetch failed, so the built-in network message with the code is
                            // shown instead.
                            String networkErrorMessage = getActivity().getString(R.string.error_invalid_network)
                                    .replace("{ERROR_CODE}", String.valueOf(errorCode));
                            showErrorMessage(networkErrorMessage, errorCode);
                        }

                        @Override
                        public void onNext(String cplErrorMessage) {

                            // A null result is handled the same way as a failed fetch.
                            if (cplErrorMessage != null) {
                                showErrorMessage(cplErrorMessage, errorCode);
                            } else {

                                String networkErrorMessage = getActivity().getString(R.string.error_invalid_network)
                                        .replace("{ERROR_CODE}", String.valueOf(errorCode));
                                showErrorMessage(networkErrorMessage, errorCode);
                            }

                        }
                    });

        } else {
            String errorCodeFormat = "Error Code";
            // A server-supplied message is shown under a code header; for example, code 7 with
            // "Blocked" gives "Error Code: 7\nBlocked".
            errorMessage = errorCodeFormat + ": " + errorCode + "\n" + errorMessage;
            showErrorMessage(errorMessage, errorCode);
        }
    }

    @Override
    public void showContentIsUnavailable(int errorCode) {
        String errorMessage = getActivity().getString(R.string.error_unavailable_content).replace("{ERROR_CODE}", String.valueOf(errorCode));
        showErrorMessage(errorMessage, errorCode);
    }

    @Override
    public void showStreamBlockedOnDevice(int errorCode) {
        String errorMessage = getActivity().getString(R.string.error_invalid_devicetype).replace("{ERROR_CODE}", String.valueOf(errorCode));
        showErrorMessage(errorMessage, errorCode);
    }

    @Override
    public void showConnectionLostErrorMessage() {
        String errorMessage = getActivity().getString(R.string.network_error_body);
        // A lost connection has no server code, so 0 is reported to the view and the metric.
        showErrorMessage(errorMessage, 0);
    }

    @Override
    public void onConnectionLost() {

    }

    @Override
    public void showGeneralErrorMessage(int errorCode) {
        // This string uses the {CODE} placeholder rather than {ERROR_CODE}.
        String errorMessage = getActivity().getString(R.string.error_message_generic_player).replace("{CODE}", String.valueOf(errorCode));
        showErrorMessage(errorMessage, errorCode);
    }

    @Override
    public void brandingUpdated() {
        getUiHelper().updateBranding(false);
    }

    @Override
    public void onConnectionRestored() {
        // Called by the network receiver when connectivity returns, and restarts the stream with
        // true passed to startStream.
        startStream(true);
    }

    @Override
    public TvPlayerViewHolder buildViewHolder(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because a fragment's view is attached by the fragment manager, not
        // by the inflater.
        View root = inflater.inflate(R.layout.fragment_player, container, false);
        return new TvPlayerViewHolder(root);
    }

    @Override
    public BaseProgressHandler buildProgressHandler(PlayerAdapter adapter) {
        BaseProgressHandler progressHandler;
        // Fast-forward-enabled catch-up assets get a CommonProgressHandler built with true, and
        // the rest get a CatchUpProgressHandler. Only a non-null asset gets a
        // CatchUpProgressReader here; updateUi binds a fresh reader later either way.
        UserMediaInfo asset = getAsset();
        if (asset != null) {
            if (asset.isFFWDEnabledCUTV()) {
                progressHandler = new CommonProgressHandler(getViewHolder(), this, true);
            } else {
                progressHandler = new CatchUpProgressHandler(getViewHolder(), this);
            }
            progressHandler.setProgressReader(new CatchUpProgressReader(getPlayerAdapter(), asset));
        } else {
            progressHandler = new CatchUpProgressHandler(getViewHolder(), this);
        }
        return progressHandler;
    }

    @Override
    public BasePlayerUiHelper buildUiHelper(FragmentBasePlayer player, TvPlayerViewHolder holder, BaseProgressHandler progressHandler) {
        UserMediaInfo asset = getAsset();
        // The play action routes to onPlayMediaClicked, and the asset's fast-forward flag decides
        // the helper's seek behaviour.
        return new CatchUpUiHelper(player, holder, progressHandler, new UiHelper.VisibilityOverride(holder),
                this::onPlayMediaClicked, asset.isFFWDEnabledCUTV());
    }

    @Override
    protected Callback buildCallback() {
        // The callback receives this fragment and the view holder, with null as the third
        // argument.
        return new CatchUpTvPlayerCallback(this, getViewHolder(), null);
    }

    @Override
    public ExtraUiFunctionsHandler buildExtraUiFunctionsHandler() {
        // Catch-up playback uses no extra UI functions handler, so this returns null.
        return null;
    }

    @Override
    public UserMediaInfo getAsset() {
        // Returns null when the fragment has no arguments, which onWatchTvLiveClicked and
        // onRestartClicked check for before using the asset.
        Bundle arguments = getArguments();
        if (arguments == null) {
            return null;
        }
        return arguments.getParcelable("asset");
    }

    @Override
    protected PlayerContract.Presenter<UserMediaInfo> buildPresenter() {
        // Keeps a typed copy so catch-up-only presenter methods can be called without casting the
        // base presenter.
        this.mPresenterTvPlayer = new CatchUpTvPresenter(this);
        return mPresenterTvPlayer;
    }

    @Override
    public void displayLoading() {
        ((CatchUpUiHelper) getUiHelper()).displayLoading();
    }

    @Override
    public void displayError() {
        displayPlayerError(ExoPlayerError.UNKNOWN);
    }

    @Override
    public void displayPlayerError(ExoPlayerError error) {
        // A data-source failure while offline is shown as a lost connection. Otherwise a 403
        // response maps to the location message, and every other error maps to the player message
        // with the support number and the error's own code string.
        if (!NetworkUtils.isConnected(getContext()) && ExoPlayerError.HTTP_DATA_SOURCE_EXCEPTION.equals(error)) {
            showConnectionLostErrorMessage();
        } else {
            String errorMessage;
            switch (error) {
                case INVALID_RESPONSE_CODE_403: {
                    errorMessage = getActivity().getString(R.string.error_invalid_location);
                    break;
                }
                default: {
                    errorMessage = getActivity()
                            .getString(R.string.player_error_message)
                            .replace("{OP_NUMBER}", mOperatorContact.getPhoneNumberTechSupport())
                            .replace("{ERROR_CODE}", error.getErrorCode());
                }
            }
            // Seek interaction is switched off before the error is shown so the bar cannot be
            // dragged over a failed stream.
            getProgressHandler().enableMultipleColorSeekInteraction(false);
            showErrorMessage(errorMessage, error.getCode());
        }
    }

    @Override
    public void updateUi(UserMediaInfo asset) {
        // Binds the input, returns MEDIA_ID and MEDIA_BLOCKED to the calling activity, then
        // refreshes the view holder.
        initInput(asset);
        setResultForActivity(asset);
        getViewHolder().update(asset);
        // Labels are relative to the programme, so start is always zero and end is its length. For
        // example, 90 minutes (5,400,000 ms) is at least HOUR and gives 0:00:00 and 1:30:00, while
        // 45 minutes gives 00:00 and 45:00.
        long duration = asset.endDateTime - asset.startDateTime;
        String start;
        String end;
        if (duration >= HOUR) {
            start = DurationFormatUtils.formatDuration(0, "H:mm:ss");
            end = DurationFormatUtils.formatDuration(duration, "H:mm:ss");
        } else {
            start = DurationFormatUtils.formatDuration(0, "mm:ss");
            end = DurationFormatUtils.formatDuration(duration, "mm:ss");
        }
        getViewHolder().setStartEndTime(start, end);
        // Seek interaction follows the asset's fast-forward flag, and a new progress reader is
        // bound to this asset.
        getProgressHandler().enableMultipleColorSeekInteraction(asset.isFFWDEnabledCUTV());
        getUiHelper().getProgressHandler().setProgressReader(new CatchUpProgressReader(getPlayerAdapter(), asset));

        ((CatchUpUiHelper) getUiHelper()).showControls();
        // The blocked flag reaches the adapter before progress tracking starts.
        getPlayerAdapter().setBlockedContent(asset.isBlocked);
        getProgressHandler().start();
    }

    @Override
    public void showCatchUpIsNotAvailable() {
        getActivity().finish();
    }

    @Override
    public void onWatchTvLiveClicked() {
        UserMediaInfo assetInfo = getAsset();
        if (assetInfo == null) {
            return;
        }
        // The presenter looks up the live counterpart of this programme.
        mPresenterTvPlayer.getLiveMediaInfo(assetInfo);
    }

    @Override
    public void onRestartClicked() {
        UserMediaInfo mediaInfo = getAsset();
        if (mediaInfo == null) {
            return;
        }
        // Stops playback, replaces the bookmark with a fresh catch-up bookmark spanning the
        // programme's start and end, then has the presenter reload the asset.
        getPlayerAdapter().stop();
        BookMarkUtils.getInstance(App.get()).createCatchUpBookMark(mediaInfo.channelId, mediaInfo.mediaID, mediaInfo.getCatchUpTvData().getCathUpDuration(),
                mediaInfo.startDateTime, mediaInfo.endDateTime);
        mPresenterTvPlayer.loadAsset();
    }

    @Override
    public void showLiveOSD(UserMediaInfo changedAsset) {
        // Toggles the OSD, then builds a pause-live-TV bookmark for the new channel using the
        // stored buffer length. Its pause position is reset to 0 and saving is skipped, and it
        // becomes the current bookmark before the activity is asked to play the channel.
        getUiHelper().getOsdHandler().toggleOsdVisibility();
        PLTVBookMark bookMark = new PLTVBookMark(changedAsset.channelId, changedAsset.mediaID,
                SharedPreferencesUtil.get().getPauseLiveTvBuffer(), changedAsset.startDateTime, changedAsset.endDateTime);
        bookMark.clearOldCreateNewBookMark(changedAsset.channelId, changedAsset.mediaID,
                SharedPreferencesUtil.get().getPauseLiveTvBuffer());
        bookMark.setRealPausePosition(0);
        bookMark.setSkipPausePositionSave(true);
        BookMarkUtils.getInstance(App.get()).setBookMark(bookMark);
        channelOptionsCallBack.onWatchChannelClicked(changedAsset);
    }

    @Override
    public void onMediaWatched() {
        // Once the media has been watched, the adapter is closed.
        getPlayerAdapter().close();
    }

    @Override
    public void onPlayMediaClicked() {
        // A missing asset is treated as playable; an asset that cannot be caught up shows a dialog
        // whose button closes the adapter.
        if (getAsset() == null || getAsset().isMediaCanBeCatchUpped()) {
            // Pause-after-open is cleared so that resumeStream actually plays.
            getPlayerAdapter().setPauseAfterOpen(false);
            resumeStream();
        } else {
            Dialogs.showCatchUpTvIsNotAvailable(getActivity(), (dialog, which) -> getPlayerAdapter().close());
        }
    }

    @Override
    public void showRestartOSD(UserMediaInfo changedAsset) {
        channelOptionsCallBack.onRestartTvClicked(changedAsset);
    }

    /**
     * These view callbacks, down to showPlaybackResumedDialog, have no catch-up behaviour and are
     * left empty.
     */
    @Override
    public void updateOSD(UserMediaInfo primaryAsset) {

    }

    @Override
    public void goNextProgram(UserMediaInfo guideAsset) {

    }

    @Override
    public void goPreviousProgram(UserMediaInfo guideAsset) {

    }

    @Override
    public void showUnPausedDialogAvailable() {

    }

    @Override
    public void showRestartTvIsUnAvailable(boolean shouldShowDialog) {

    }

    @Override
    public void showPlaybackResumedDialog() {

    }

    @Override
    public void close() {
        getActivity().finish();
    }

    public PageId getPage() {
        // Logged as the opened page on every resume.
        return PageId.OSD_CATCH_UP;
    }

    private void addBroadcastReceiver() {
        networkStateReceiver.setNetworkStateListener(this);
        // The network receiver is registered on the activity for system broadcasts, while the
        // branding receiver uses the in-app LocalBroadcastManager with the
        // INTENT_ACTION_BRANDING_CHANGED action.
        getActivity().registerReceiver(networkStateReceiver, NetworkStateReceiver.buildIntentFilter());
        mBrandingUpdateBroadcastReceiver.setBrandingUpdateListener(this);
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mBrandingUpdateBroadcastReceiver, new IntentFilter("INTENT_ACTION_BRANDING_CHANGED"));
    }

    private void removeBroadcastReceiver() {
        // Unregisters from the same two places that addBroadcastReceiver used.
        getActivity().unregisterReceiver(networkStateReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBrandingUpdateBroadcastReceiver);
    }

    private void setResultForActivity(UserMediaInfo mediaInfo) {
        Intent intent = new Intent();
        intent.putExtra("MEDIA_ID", mediaInfo.mediaID);
        intent.putExtra("MEDIA_BLOCKED", mediaInfo.isBlocked);
        // RESULT_OK is reset on every updateUi call, so the activity returns the last loaded
        // asset's id and blocked flag.
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    private void showErrorMessage(String msg, int errorCode) {
        // Every error path ends here: the message is shown, the presenter is stopped, and a
        // failure metric is posted with the asset, 0, null and the error code.
        getViewHolder().showErrorMessage(msg);
        mPresenterTvPlayer.stop();
        mAnalyticsDataManager.postCatchUpTVMetric(MetricMediaEvent.METRIC_MEDIA_FAILED, getAsset(), 0,
                null, errorCode);
    }
}
