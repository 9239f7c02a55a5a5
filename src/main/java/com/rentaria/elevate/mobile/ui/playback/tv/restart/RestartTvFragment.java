/*
 * Plays a still-airing TV program from its beginning ("restart TV") on top of the generic
 * FragmentBasePlayer, which calls this class's build hooks to get the view holder, progress
 * handler, UI helper, callback and RestartTvPresenter. The program comes from the "asset"
 * argument, and position state lives in the shared BookMarkUtils bookmark: onStart clears it once
 * an ended program can no longer be watched, and onStop saves the pause time and position while
 * the program airs. Network and branding receivers are registered in onResume and removed in
 * onPause. Every error display funnels through showErrorMessage, which shows the text, stops the
 * presenter and posts a failed-media metric. Switching to live swaps in a PLTVBookMark and hands
 * control to the host activity through ChannelOptionsCallBack.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.restart;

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
import com.rentaria.elevate.mobile.logging.report.Log;
import com.rentaria.elevate.mobile.logging.report.UiLog;
import com.rentaria.elevate.mobile.mvp.interactor.UserManagementInteractor;
import com.rentaria.elevate.mobile.ui.dialogs.Dialogs;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.playback.base.UiHelper;
import com.rentaria.elevate.mobile.ui.playback.tv.ChannelOptionsCallBack;
import com.rentaria.elevate.mobile.ui.playback.tv.TvPlayerView;
import com.rentaria.elevate.mobile.ui.playback.tv.TvPlayerViewHolder;
import com.rentaria.elevate.mobile.ui.playback.tv.common.CommonProgressHandler;
import com.rentaria.elevate.mobile.utils.DateUtils;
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
import com.caldelio.player.player.base.bookmark.BaseBookMark;
import com.caldelio.player.player.base.bookmark.BookMarkUtils;
import com.caldelio.player.player.base.bookmark.RestartTvBookMark;
import com.caldelio.player.player.base.listeners.OnMediaEndListener;
import com.caldelio.player.player.base.listeners.PlayClickListener;
import com.caldelio.player.player.exo.ExoPlayerError;

import java.util.Locale;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RestartTvFragment extends FragmentBasePlayer<UserMediaInfo, TvPlayerViewHolder> implements TvPlayerView<UserMediaInfo>,
        BrandingUpdateListener, NetworkStateListener, PlayClickListener, OnMediaEndListener<UserMediaInfo> {
    @Inject OperatorContact mOperatorContact;
    @Inject UserManagementInteractor mUserManagementInteractor;
    @Inject AnalyticsDataManager mAnalyticsDataManager;

    private BrandingUpdateBroadcastReceiver mBrandingUpdateBroadcastReceiver;
    private RestartTvPresenter mPresenterTvPlayer;
    private NetworkStateReceiver networkStateReceiver;
    private ChannelOptionsCallBack channelOptionsCallBack;
    private Subscription mNetworkRestrictionSubscription;

    /**
     * Keeps onMediaCantBePaused from opening its dialog again while it is up;
     * showUnPausedDialogAvailable re-arms it.
     */
    private boolean isRestartTvUnavailableDialogShown = false;

    public RestartTvFragment() {
        // Injection runs in the constructor, so the three @Inject fields are filled before any
        // lifecycle or error callback reads them.
        AppComponent.Injector.getComponent().inject(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stays null when the host activity does not implement ChannelOptionsCallBack; showLiveOSD
        // and showRestartOSD call it directly, so those paths need such a host.
        if(getActivity() instanceof  ChannelOptionsCallBack){
            channelOptionsCallBack = (ChannelOptionsCallBack)getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both receivers are created once per fragment and registered and unregistered repeatedly
        // by onResume and onPause.
        mBrandingUpdateBroadcastReceiver = new BrandingUpdateBroadcastReceiver();

        networkStateReceiver = new NetworkStateReceiver(getContext());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without an "asset" argument there is no program to check against the bookmark.
        if(getAsset() == null){
            return;
        }

        BaseBookMark baseBookMark = BookMarkUtils.getInstance(App.get()).getBookMark();
        // The cast requires the shared bookmark to be a RestartTvBookMark at this point; any other
        // bookmark type throws ClassCastException.
        RestartTvBookMark bookMark = (RestartTvBookMark) baseBookMark;

        // Program is no longer airing and can't be watched: reset user progress
        if(!getAsset().isAiring() && bookMark.isUserCantWatchMedia()){
            // The stored progress is dropped before the player is closed, so a later open does not
            // resume into a program that has ended.
            BookMarkUtils.getInstance(App.get()).clear();
            onMediaWatched();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the presenter's asset rather than the argument, so a program that ended while the
        // fragment was away finishes the activity; the receivers below are still registered and
        // are removed again in onPause.
        UserMediaInfo asset = getPresenter().getAsset();
        if(asset != null && !asset.isAiring()){
            getActivity().finish();
        }

        UiLog.logPageOpen(getPage());
        // Update branding
        brandingUpdated();
        addBroadcastReceiver();
    }

    @Override
    public void onStop() {

        // Progress is saved only while the program airs. The instanceof check skips saving after
        // showLiveOSD has replaced the bookmark with a PLTVBookMark.
        if(getAsset() != null && getAsset().isAiring()){
            BaseBookMark baseBookMark = BookMarkUtils.getInstance(App.get()).getBookMark();
            if(baseBookMark instanceof RestartTvBookMark){
                RestartTvBookMark bookMark = (RestartTvBookMark) baseBookMark;
                bookMark.setLastPausedTimeStamp(System.currentTimeMillis());
                // This runs before super.onStop(), so the adapter position is read before the base
                // class's stop handling.
                bookMark.setPausedPosition(getPlayerAdapter().getRealPosition());
                BookMarkUtils.getInstance(App.get()).save();
            }


        }

        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Must mirror addBroadcastReceiver in onResume; Android's unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        removeBroadcastReceiver();
    }

    @Override
    public void onDestroy() {
        // Cancels a pending network-restriction lookup so its subscriber cannot show an error on a
        // destroyed fragment.
        if (mNetworkRestrictionSubscription != null) {
            mNetworkRestrictionSubscription.unsubscribe();
            mNetworkRestrictionSubscription = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Drops the activity reference taken in onAttach.
        channelOptionsCallBack = null;
        super.onDetach();
    }

    @Override
    public void resumeStream() {
        getPlayerAdapter().resume();
    }

    @Override
    public TvPlayerViewHolder buildViewHolder(LayoutInflater inflater, ViewGroup container) {
        View viewRoot = inflater.inflate(R.layout.fragment_player, container, false);
        TvPlayerViewHolder viewHolder = new TvPlayerViewHolder(viewRoot);

        return viewHolder;
    }

    @Override
    public BaseProgressHandler buildProgressHandler(PlayerAdapter playerAdapter) {
        BaseProgressHandler progressHandler;
        UserMediaInfo userMediaInfo = getAsset();
        if (userMediaInfo != null) {
            // With fast-forward enabled the common handler is used (third argument false);
            // otherwise the restart-specific handler. Both get a RestartProgressReader for the
            // asset. With no asset, the restart handler has no reader until updateUi sets one.
            if(userMediaInfo.isFFWDEnabledSOTV()){
                progressHandler = new CommonProgressHandler(getViewHolder(),this,false);
            }else {
                progressHandler = new RestartProgressHandler(getViewHolder(),this);
            }
            progressHandler.setProgressReader(new RestartProgressReader(getPlayerAdapter(), userMediaInfo));
        } else {
            progressHandler = new RestartProgressHandler(getViewHolder(),this);
        }

        return progressHandler;
    }

    @Override
    public BasePlayerUiHelper buildUiHelper(FragmentBasePlayer player, TvPlayerViewHolder viewHolder,
                                               BaseProgressHandler progressHandler) {

        UserMediaInfo mediaInfo = getAsset();
        // Unlike buildProgressHandler, this dereferences the asset without a null check, so the
        // "asset" argument must be present by the time the UI helper is built. Play clicks go to
        // onPlayMediaClicked.
        return new RestartTvUiHelper(player, viewHolder, progressHandler,
                new UiHelper.VisibilityOverride(viewHolder),
                this::onPlayMediaClicked, mediaInfo.isFFWDEnabledSOTV());
    }



    @Override
    protected Callback buildCallback() {
        return new RestartTvPlayerCallback(this, getViewHolder(), null);
    }

    @Override
    public void displayLoading() {
        ((RestartTvUiHelper) getUiHelper()).displayLoading();
    }

    @Override
    public void displayError() {
        displayPlayerError(ExoPlayerError.UNKNOWN);
    }

    @Override
    public void displayPlayerError(ExoPlayerError errorCode) {
        // A data-source failure while offline is shown as a lost connection and skips the
        // seek-disabling step below.
        if (!NetworkUtils.isConnected(getContext()) &&
                ExoPlayerError.HTTP_DATA_SOURCE_EXCEPTION.equals(errorCode)) {
            showConnectionLostErrorMessage();
        } else {
            String errorMessage;
            switch (errorCode) {
                // A 403 maps to the invalid-location text. Every other code fills the generic
                // template; for example, "{OP_NUMBER}" becomes the tech-support phone number and
                // "{ERROR_CODE}" becomes errorCode.getErrorCode().
                case INVALID_RESPONSE_CODE_403:
                    errorMessage = getActivity().getString(R.string.error_invalid_location);
                    break;
                default:
                    errorMessage = getActivity().getString(R.string.player_error_message)
                            .replace("{OP_NUMBER}", mOperatorContact.getPhoneNumberTechSupport())
                            .replace("{ERROR_CODE}", errorCode.getErrorCode());
                    break;
            }
            //disable seek interaction
            getProgressHandler().enableMultipleColorSeekInteraction(false);

            showErrorMessage(errorMessage, errorCode.getCode());
        }
    }

    @Override
    public void updateUi(UserMediaInfo userMediaInfo) {
        // The steps run in order. The activity result and views are refreshed first. Seek
        // interaction follows the fast-forward flag. A new progress reader replaces the one bound
        // to any earlier asset. The progress handler starts last so it begins with the new reader.
        initInput(userMediaInfo);
        setResultForActivity(userMediaInfo);
        getViewHolder().update(userMediaInfo);
        getViewHolder().setStartEndTime(DateUtils.formatTime(getContext(), userMediaInfo.startDateTime),
                DateUtils.formatTime(getContext(), userMediaInfo.endDateTime));
        getProgressHandler().enableMultipleColorSeekInteraction(userMediaInfo.isFFWDEnabledSOTV());
        // Needed when the asset changes after buildProgressHandler, or when the handler was built
        // with no asset and so has no reader yet.
        getUiHelper().getProgressHandler().setProgressReader(new RestartProgressReader(getPlayerAdapter(), userMediaInfo));
        ((RestartTvUiHelper) getUiHelper()).showControls();
        getPlayerAdapter().setBlockedContent(userMediaInfo.isBlocked);
        getProgressHandler().start();
    }

    @Override
    public void showUnPausedDialogAvailable() {
        isRestartTvUnavailableDialogShown = false;
    }

    @Override
    public void onWatchTvLiveClicked() {
        final UserMediaInfo mediaInfo = getAsset();
        if(mediaInfo == null) {
            return;
        }
        // Only asks the presenter for the live program; the switch itself happens in showLiveOSD.
        mPresenterTvPlayer.getLiveMediaInfo(mediaInfo);
    }

    @Override
    public void onRestartClicked() {
        RestartTvBookMark bookMark = (RestartTvBookMark) BookMarkUtils.getInstance(App.get()).getBookMark();
        // Resets the stored watched time along with seeking to 0. It requires the same
        // RestartTvBookMark cast as onStart.
        bookMark.setWatchedTime(0L);
        getPlayerAdapter().seek(0L);
    }

    @Override
    public void showLiveOSD(UserMediaInfo userMediaInfo) {
        // Restart playback stops before the bookmark is replaced and the host switches to the
        // channel.
        getPlayerAdapter().stop();
        // Built from the channel, media id, the pause-live buffer from preferences and the
        // program's start and end times. The real pause position is set to 0, and pause-position
        // saving is turned off with setSkipPausePositionSave(true).
        PLTVBookMark pltvBookMark = new PLTVBookMark(userMediaInfo.channelId,
                userMediaInfo.mediaID,
                SharedPreferencesUtil.get().getPauseLiveTvBuffer(),
                userMediaInfo.startDateTime,
                userMediaInfo.endDateTime);

        pltvBookMark.clearOldCreateNewBookMark(userMediaInfo.channelId,userMediaInfo.mediaID,
                SharedPreferencesUtil.get().getPauseLiveTvBuffer());
        pltvBookMark.setRealPausePosition(0L);
        pltvBookMark.setSkipPausePositionSave(true);
        // Replaces the restart bookmark in the shared BookMarkUtils instance, which is why
        // onStop's instanceof check stops saving restart progress afterwards.
        BookMarkUtils.getInstance(App.get()).setBookMark(pltvBookMark);

        getUiHelper().getOsdHandler().toggleOsdVisibility();
        channelOptionsCallBack.onWatchChannelClicked(userMediaInfo);
    }


    @Override
    public void onMediaWatched() {
        getPlayerAdapter().close();
    }

    @Override
    public void onPlayMediaClicked() {
        // Clears pause-after-open so the resume below actually starts playback.
        getPlayerAdapter().setPauseAfterOpen(false);
        resumeStream();
    }

    @Override
    public UserMediaInfo getAsset() {
        // Returns null when there are no arguments or no "asset" entry; several callers check for
        // this null.
        Bundle bundle = getArguments();
        if(bundle == null){
            return null;
        }
        return bundle.getParcelable("asset");
    }

    @Override
    protected PlayerContract.Presenter<UserMediaInfo> buildPresenter() {
        // Keeps a typed reference because the base class holds only the contract type. The
        // reference is used for loadStream, getLiveMediaInfo, getNexMedia and stop.
        mPresenterTvPlayer = new RestartTvPresenter(this);
        return mPresenterTvPlayer;
    }

    @Override
    public void close() {
        getActivity().finish();
    }

    @Override
    public void onLeaseCreated(UserMediaInfo userMediaInfo, boolean fromStart) {
        mPresenterTvPlayer.loadStream(userMediaInfo, fromStart);
    }

    @Override
    public ExtraUiFunctionsHandler buildExtraUiFunctionsHandler() {
        // Returning null means this player has no extra UI functions handler.
        return null;
    }

    @Override
    public void showNotAbleToProcess(int errorCode) {
        showErrorMessage(getActivity().getString(R.string.error_unable_to_process)
                .replace("{OP_NUMBER}", mOperatorContact.getPhoneNumberTechSupport())
                .replace("{ERROR_CODE}", String.valueOf(errorCode)), errorCode);
    }

    @Override
    public void showMaxViewersHasBeenReached(int errorCode) {
        // 4101 maps to out-of-home, 4102 to channel and 4103 or 4104 to account concurrent-view
        // texts. Any other code, such as 4105, uses the generic text with "{ERROR_CODE}" replaced
        // by "4105".
        String errorMessage;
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
                errorMessage = getActivity().getString(R.string.error_max_concurrent_views)
                        .replace("{ERROR_CODE}", String.valueOf(errorCode));
                break;
        }
        showErrorMessage(errorMessage, errorCode);
    }

    @Override
    public void showChannelNotAvailable(int errorCode) {
        showErrorMessage(getActivity().getString(R.string.error_notavailable_due_programming_blackout)
                .replace("{ERROR_CODE}", String.valueOf(errorCode)), errorCode);
    }

    @Override
    public void showGeoBlocked(int errorCode) {
        showErrorMessage(getActivity().getString(R.string.error_invalid_location)
                .replace("{ERROR_CODE}", String.valueOf(errorCode)), errorCode);
    }

    @Override
    public void showNetworkBlocked(final int errorCode, String networkBlockedMessage) {
        // A non-empty message from the caller is shown at once with the code prefixed. Otherwise
        // the message is fetched on the io scheduler and delivered on the main thread, and the
        // subscription is kept so onDestroy can cancel it.
        if (networkBlockedMessage != null && !networkBlockedMessage.isEmpty())
            showErrorMessage("Error Code: " + errorCode + "\n" + networkBlockedMessage, errorCode);
        else
            mNetworkRestrictionSubscription = mUserManagementInteractor.getCPLNetworkRestrictionMsg(Locale.getDefault())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onError(Throwable e) {
                            // If the lookup fails, the localized invalid-network text with the
                            // code is shown instead.
                            String errorMessage = RestartTvFragment.this.getActivity()
                                    .getString(R.string.error_invalid_network)
                                    .replace("{ERROR_CODE}", String.valueOf(errorCode));
                            showErrorMessage(errorMessage, errorCode);
                        }

                        @Override
                        public void onNext(String networkBlockedMessage) {
                            // A null message gets the same localized fallback as onError.
                            if (networkBlockedMessage != null) {
                                showErrorMessage(networkBlockedMessage, errorCode);
                            } else {
                                String errorMessage = RestartTvFragment.this.getActivity()
                                        .getString(R.string.error_invalid_network)
                                        .replace("{ERROR_CODE}", String.valueOf(errorCode));
                                showErrorMessage(errorMessage, errorCode);
                            }
                        }

                        @Override
                        public void onCompleted() {

                        }
                    });
    }

    @Override
    public void showContentIsUnavailable(int errorCode) {
        showErrorMessage(getActivity().getString(R.string.error_unavailable_content)
                .replace("{ERROR_CODE}", String.valueOf(errorCode)), errorCode);
    }

    @Override
    public void showStreamBlockedOnDevice(int errorCode) {
        showErrorMessage(getActivity().getString(R.string.error_invalid_devicetype)
                .replace("{ERROR_CODE}", String.valueOf(errorCode)), errorCode);
    }

    @Override
    public void showConnectionLostErrorMessage() {
        // Passes code 0 because a lost connection has no server code, so the failed metric records
        // 0.
        showErrorMessage(getActivity().getString(R.string.network_error_body), 0);
    }

    @Override
    public void showGeneralErrorMessage(int errorCode) {
        // This template uses the "{CODE}" placeholder, not "{ERROR_CODE}".
        showErrorMessage(getActivity().getString(R.string.error_message_generic_player)
                .replace("{CODE}", String.valueOf(errorCode)), errorCode);
    }

    /**
     * Nothing happens on loss; recovery is handled in onConnectionRestored.
     */
    @Override
    public void onConnectionLost() {

    }

    @Override
    public void brandingUpdated() {
        // Update branding
        getUiHelper().updateBranding(false);
    }

    @Override
    public void onConnectionRestored() {
        // Restarts the stream once the network receiver reports connectivity again.
        startStream(true);
    }

    @Override
    public void showRestartTvIsUnAvailable(boolean startLiveTv) {
        // The dialog's button closes the player only when startLiveTv is true. onMediaCantBePaused
        // passes false, so there the button just dismisses the dialog.
        Dialogs.showRestartTvIsNotAvailable(getActivity(),
                (dialogInterface, i) -> {if(startLiveTv) { getPlayerAdapter().close(); }});
    }

    @Override
    public void onMediaEnded(UserMediaInfo asset) {
        Log.d("RestartTvFragment","onMediaEnded ----------------");
        // Asks the presenter for the program that follows the one that ended.
        mPresenterTvPlayer.getNexMedia(asset);
    }

    @Override
    public void onMediaCantBePaused() {
        if(isRestartTvUnavailableDialogShown){
            return;
        }

        isRestartTvUnavailableDialogShown = true;
        Log.d("RestartTvFragment","onMediaCantBePaused ----------------");

        // Pausing is not allowed here, so jump-back and play/pause are disabled and playback is
        // resumed before the dialog appears.
        getViewHolder().getButtonJumpBack().setEnabled(false);
        getViewHolder().getButtonPlayPause().setEnabled(false);
        resumeStream();
        showRestartTvIsUnAvailable(false);
    }

    /**
     * Program navigation is a no-op in this player, as are the three empty callbacks that follow.
     */
    @Override
    public void goNextProgram(UserMediaInfo userMediaInfo) { }

    @Override
    public void goPreviousProgram(UserMediaInfo userMediaInfo) { }

    @Override
    public void showCatchUpIsNotAvailable() { }

    @Override
    public void showPlaybackResumedDialog() { }

    @Override
    public void showRestartOSD(UserMediaInfo mapInfo) {
        // Delegates to the host activity, which needs ChannelOptionsCallBack for this path.
        channelOptionsCallBack.onRestartTvClicked(mapInfo);
    }

    @Override
    public void updateOSD(UserMediaInfo asset) {

    }

    public PageId getPage() {
        // Logged as the opened page in onResume.
        return PageId.OSD_CATCH_UP;
    }


    private void addBroadcastReceiver() {
//        ---------[START] Network State Receiver---------
        networkStateReceiver.setNetworkStateListener(this);
        // The network receiver is registered on the activity context for system broadcasts.
        // Branding uses LocalBroadcastManager with the "INTENT_ACTION_BRANDING_CHANGED" action.
        getActivity().registerReceiver(networkStateReceiver, NetworkStateReceiver.buildIntentFilter());
//        ---------[END] Network State Receiver---------

//        ---------[START] Branding Update Broadcast---------
        mBrandingUpdateBroadcastReceiver.setBrandingUpdateListener(this);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mBrandingUpdateBroadcastReceiver,
                new IntentFilter("INTENT_ACTION_BRANDING_CHANGED"));
//        ---------[END] Branding Update Broadcast---------
    }

    private void removeBroadcastReceiver() {
        // Unregister network state receiver
        getActivity().unregisterReceiver(networkStateReceiver);

        // Both registrations made in addBroadcastReceiver are undone here, keeping each
        // onResume/onPause pair balanced.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBrandingUpdateBroadcastReceiver);
    }

    private void setResultForActivity(UserMediaInfo userMediaInfo){
        Intent intent = new Intent();
        // Called on every updateUi, so the activity result always describes the latest asset and
        // its blocked flag.
        intent.putExtra("MEDIA_ID", userMediaInfo.mediaID);
        intent.putExtra("MEDIA_BLOCKED", userMediaInfo.isBlocked);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    private void showErrorMessage(String termsAndError, int errorCode) {
        // Every error path ends here. The message is shown, playback stops through the presenter,
        // and a failed metric is posted with position 0 and the given code.
        getViewHolder().showErrorMessage(termsAndError);
        mPresenterTvPlayer.stop();

        mAnalyticsDataManager.postRestartTVMetric(MetricMediaEvent.METRIC_MEDIA_FAILED,getAsset(),0L,null,errorCode);
    }
}
