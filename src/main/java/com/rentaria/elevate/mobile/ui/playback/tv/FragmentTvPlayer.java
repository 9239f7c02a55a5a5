/*
 * Hosts the live-TV player screen. It builds the view holder, progress handler, UI helper,
 * presenter and callback that the base player wires together, then responds to presenter calls by
 * refreshing the on-screen display or showing error text. Playback position is kept in a
 * process-wide bookmark from BookMarkUtils. When the screen pauses, that position is also stored
 * as a TSTVPlayBookmark through BookmarkStorage in the BOOKMARK_PREF preferences. Network and
 * branding receivers and the DVR data listener are registered in onResume and removed in onPause,
 * so their callbacks arrive only while the screen is resumed. Several actions branch on the
 * server-side TSTVPL preference flag, and navigation is handed to the hosting activity through
 * ChannelOptionsCallBack or ProgramTransfer.
 */
package com.rentaria.elevate.mobile.ui.playback.tv;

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
import com.rentaria.elevate.mobile.analytics.MetricAdInsertEvent;
import com.rentaria.elevate.mobile.analytics.MetricMediaEvent;
import com.rentaria.elevate.mobile.commons.entities.OperatorContact;
import com.rentaria.elevate.mobile.di.AppComponent;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.logging.report.UiLog;
import com.rentaria.elevate.mobile.mvp.interactor.UserManagementInteractor;
import com.rentaria.elevate.mobile.ui.dialogs.Dialogs;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.playback.base.UiHelper;
import com.rentaria.elevate.mobile.ui.widgets.SeekerView;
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
import com.caldelio.player.player.base.bookmark.BookmarkStorage;
import com.caldelio.player.player.base.bookmark.RestartTvBookMark;
import com.caldelio.player.player.base.bookmark.TSTVPlayBookmark;
import com.caldelio.player.player.exo.ExoPlayerError;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * The generic parameters bind the base player to UserMediaInfo assets and TvPlayerViewHolder
 * views. The listener interfaces let the fragment itself receive branding, connectivity and DVR
 * updates.
 */
public class FragmentTvPlayer extends FragmentBasePlayer<UserMediaInfo, TvPlayerViewHolder>
        implements TvPlayerView<UserMediaInfo>, BrandingUpdateListener,
        NetworkStateListener, DvrDataManager.DvrDataChangeListener {

    /**
     * These injected fields are filled in the constructor through the application component, so
     * every lifecycle method can use them.
     */
    @Inject
    AnalyticsDataManager mAnalyticsDataManager;
    @Inject
    OperatorContact mOperatorContact;
    @Inject
    DvrDataManager mDvrDataManager;
    @Inject
    UserManagementInteractor mUserManagementInteractor;
    /**
     * Set only by buildPresenter and kept next to the base presenter so that TV-specific calls
     * such as loadStream and stop need no cast.
     */
    private PresenterTvPlayer mPresenterTvPlayer;
    private NetworkStateReceiver networkStateReceiver;
    private BrandingUpdateBroadcastReceiver mBrandingUpdateBroadcastReceiver;

    /**
     * Wall-clock time at which a new channel began streaming. It stays zero until the first
     * startStreaming call, and getBufferStartTime treats zero as not started.
     */
    private long mPlaybackStartTime = 0;
    /**
     * Pause-live buffer length, converted in onCreate from the preference's minutes to
     * milliseconds. For example, 30 minutes becomes 1,800,000.
     */
    private long mPauseLiveTvBufferMs = 0;
    /**
     * Last channel streamed. startStreaming compares against it so that a repeat call for the same
     * channel does not reset mPlaybackStartTime.
     */
    private String mChannelId;

    /**
     * Set in onAttach only when the hosting activity implements ChannelOptionsCallBack; otherwise
     * it stays null.
     */
    private ChannelOptionsCallBack channelOptionsCallBack;

    /**
     * Pending lookup of the network restriction message, started by showNetworkBlocked and
     * cancelled and cleared in onDestroyView.
     */
    private Subscription mNetworkRestrictionSubscription;

    public FragmentTvPlayer() {
        AppComponent.Injector.getComponent().inject(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The guarded cast lets the fragment run inside an activity that offers no channel
        // options.
        if (getActivity() instanceof ChannelOptionsCallBack) {
            channelOptionsCallBack = (ChannelOptionsCallBack) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both receivers are created once per fragment instance and reused by every onResume and
        // onPause register/unregister pair.
        mBrandingUpdateBroadcastReceiver = new BrandingUpdateBroadcastReceiver();
        networkStateReceiver = new NetworkStateReceiver(getContext());
        // The preference is read once here, so later changes to it do not affect this fragment
        // instance.
        mPauseLiveTvBufferMs = TimeUnit.MINUTES.toMillis(SharedPreferencesUtil.get().getPauseLiveTvBuffer());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hands the stored live offset to the adapter, whose getLiveOffset is what this fragment's
        // getLiveOffset returns.
        getPlayerAdapter().setLiveOffset(SharedPreferencesUtil.get().getLiveTvOffset());
        getUiHelper().getOsdHandler().toggleOsdVisibility();
    }

    @Override
    public void onDestroyView() {
        // Cancels any in-flight restriction message request before the view is destroyed, because
        // its subscriber calls getActivity and showErrorMessage.
        if (mNetworkRestrictionSubscription != null) {
            mNetworkRestrictionSubscription.unsubscribe();
            mNetworkRestrictionSubscription = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume logs the page open, reapplies branding that may have changed while paused,
        // and re-registers the receivers and DVR listener that onPause removed.
        UiLog.logPageOpen(getPage());
        brandingUpdated();
        addBroadcastReceiver();
        mDvrDataManager.addDataChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The bookmark is shared through the BookMarkUtils singleton rather than owned by this
        // fragment.
        BaseBookMark baseBookMark = BookMarkUtils.getInstance(App.get()).getBookMark();
        // showLiveOSD and the server-side branch of onRestartClicked set this skip flag before
        // switching content. The flag is consumed once here: the pause position is zeroed and
        // nothing is written to storage.
        if (baseBookMark.skipPausePositionSave()) {
            baseBookMark.setRealPausePosition(0);
            baseBookMark.setSkipPausePositionSave(false);
        } else {
            // Otherwise the adapter's real position is recorded, and a TSTVPlayBookmark for the
            // asset is built and persisted below.
            baseBookMark.setRealPausePosition(getPlayerAdapter().getRealPosition());
            SeekerView seekerTSTVPL = getViewHolder().getSeekerTSTVPL();
            // diff is the current program's start timestamp; the player's relative position is
            // added to it to get an absolute time.
            long diff = getProgressHandler().getProgressReader().getStartProgramTimestamp();
            getProgressHandler().getProgressReader().getEndProgramTime();
            // Reads and writes go to the private BOOKMARK_PREF preferences, the same file that
            // onWatchTvLiveClicked uses.
            BookmarkStorage bookmarkStorage = new BookmarkStorage(getContext().getSharedPreferences("BOOKMARK_PREF", Context.MODE_PRIVATE));
            UserMediaInfo assetInfo = getAsset();
            if (assetInfo != null) {
                final TSTVPlayBookmark oldBookmark = bookmarkStorage.getBookmark();
                long pausePosition = getPlayerAdapter().getRealPosition();
                TSTVPlayBookmark bookMark;
                // Absolute time of the pause point: program start plus the real position.
                final long bufferStarTime = diff + pausePosition;
                if (oldBookmark != null) {
                    long newStartTimeOfBuffer;
                    // The stored buffer window slides forward only when the pause point has moved
                    // more than one buffer size past the window start. For example, with an old
                    // start of 1,000,000, a size of 600,000 and a pause point of 1,900,000, the
                    // gap of 900,000 exceeds the size and the new start becomes 1,300,000. A pause
                    // point of 1,400,000 keeps 1,000,000.
                    if (bufferStarTime - oldBookmark.getBufferStartTime() > oldBookmark.getBufferSize()) {
                        newStartTimeOfBuffer = bufferStarTime - oldBookmark.getBufferSize();
                    } else {
                        newStartTimeOfBuffer = oldBookmark.getBufferStartTime();
                    }
                    // The stored proposal decides which pause position is kept
                    long pauseTime;
                    // Proposals 90 and 100 store the new position, 905 stores -1, and 91 keeps the
                    // old bookmark's pause position. Any other value throws, ending onPause before
                    // the receivers are removed.
                    if (oldBookmark.getBookmarkProposal() == 90) {
                        pauseTime = pausePosition;
                    } else if (oldBookmark.getBookmarkProposal() == 905) {
                        pauseTime = -1;
                    } else if (oldBookmark.getBookmarkProposal() == 91) {
                        pauseTime = oldBookmark.getRealPausePosition();
                    } else if (oldBookmark.getBookmarkProposal() == 100) {
                        pauseTime = pausePosition;

                    } else {
                        throw new IllegalStateException("Unspecified bookmark proposal: " + oldBookmark.getBookmarkProposal());
                    }
                    // The proposal and buffer size carry over from the stored bookmark; only the
                    // window start and pause time are recomputed.
                    bookMark = new TSTVPlayBookmark(oldBookmark.getBookmarkProposal(),
                            assetInfo.channelId, oldBookmark.getBufferSize(), newStartTimeOfBuffer, pauseTime);
                } else {
                    // With no stored bookmark, the new one uses proposal 100 and the shared
                    // bookmark's pause buffer. Its window starts at the seeker's lowest open value
                    // shifted by the program start.
                    bookMark = new TSTVPlayBookmark(100, assetInfo.channelId, baseBookMark.getPauseTVBuffer(), seekerTSTVPL.getMinOpenValue() + diff, pausePosition);
                }
                Timber.w("Close Player screen: " + bookMark.toString());
                // Persisted so that onWatchTvLiveClicked can read the buffer start back.
                bookmarkStorage.putBookmark(bookMark);
            }
        }
        // Mirrors addBroadcastReceiver in onResume. The platform unregisterReceiver throws if the
        // receiver is not registered, so this depends on the onResume/onPause pairing.
        removeBroadcastReceiver();
        mDvrDataManager.removeDataChangeListener(this);
    }

    @Override
    public TvPlayerViewHolder buildViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new TvPlayerViewHolder(inflater.inflate(R.layout.fragment_player, parent, false));
    }

    @Override
    public BaseProgressHandler buildProgressHandler(PlayerAdapter playerAdapter) {
        // The progress reader needs the asset. Without arguments the handler is returned without a
        // reader until updateOSD installs one.
        DefaultProgressHandler handler = new DefaultProgressHandler(getViewHolder(), this);
        UserMediaInfo asset = getAsset();
        if (asset != null) {
            handler.setProgressReader(new TvProgressReader(getPlayerAdapter(), asset));
        }
        return handler;
    }

    @Override
    public BasePlayerUiHelper buildUiHelper(FragmentBasePlayer player, TvPlayerViewHolder viewHolder, BaseProgressHandler progressHandler) {
       // Returning a UiHelper is what makes the casts in updateOSD and displayLoading hold.
       return new UiHelper(player, viewHolder, progressHandler, new UiHelper.VisibilityOverride(viewHolder));
    }

    @Override
    public UserMediaInfo getAsset() {
        // Returns null when the fragment has no arguments or no asset entry; brandingUpdated and
        // onRestartClicked check for this.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return null;
        }
        return bundle.getParcelable("asset");
    }

    @Override
    protected PlayerContract.Presenter<UserMediaInfo> buildPresenter() {
        // The same instance is returned to the base player and kept here for TV-only calls.
        mPresenterTvPlayer = new PresenterTvPlayer(this);
        return mPresenterTvPlayer;
    }

    @Override
    public void startStreaming(final String url,
            final String channelId,
            final String riToken,
            final String drmToken,
            final long playbackOffset,
            final int defaultQuality,
            final boolean setPlayWhenReady,
            final long startPosition,
            final long endPosition,
            boolean playbackState) {
        super.startStreaming(url, channelId, riToken, drmToken, playbackOffset, defaultQuality,
                setPlayWhenReady, startPosition, endPosition, playbackState);

        // The start time resets only on the first stream or on a channel change, so a repeat call
        // for the same channel keeps the buffer window anchored to the original start.
        if (mChannelId == null || !mChannelId.equals(channelId)) {
            mPlaybackStartTime = System.currentTimeMillis();
        }
        mChannelId = channelId;
    }

    /**
     * Live opens at the player's live offset (the DASH presentation delay) behind the live point.
     */
    @Override
    protected long getLiveOffset() {
        return getPlayerAdapter().getLiveOffset();
    }

    @Override
    public long getBufferStartTime() {
        // The buffer begins at whichever is later: the playback start or now minus the pause
        // buffer. With a 30-minute buffer, a start 10 minutes ago is returned as is, while a start
        // 45 minutes ago gives now minus 30 minutes. Before any stream has started, the result is
        // simply now.
        if (mPlaybackStartTime != 0) {
            long offers = System.currentTimeMillis() - mPauseLiveTvBufferMs;
            if (mPlaybackStartTime > offers) {
                return mPlaybackStartTime;
            }
            return offers;
        }
        return System.currentTimeMillis();
    }


    @Override
    protected Callback buildCallback() {
        return new TvPlayerCallback(this, getViewHolder(), null);
    }


    @Override
    public void close() {
        // Both close and closePlayer end the whole hosting activity, not just this fragment.
        getActivity().finish();
    }


    public void closePlayer() {
           getActivity().finish();
    }

    @Override
    public void displayError() {
        // Generic failures take the same path as a player error with the UNKNOWN code.
        this.displayPlayerError(ExoPlayerError.UNKNOWN);
    }

    @Override
    public void displayPlayerError(ExoPlayerError error) {

        // An HTTP data source failure while the device is offline is reported as a lost
        // connection. In that case the coded error text is skipped and seek interaction is left
        // unchanged.
        if (!NetworkUtils.isConnected(getContext())
                && ExoPlayerError.HTTP_DATA_SOURCE_EXCEPTION.equals(error)) {

            showConnectionLostErrorMessage();
            return;
        }

        String errorText;
        switch (error) {
            // A 403 response shows the invalid-location text. Every other error gets the generic
            // text with the support number and the error's code substituted.
            case INVALID_RESPONSE_CODE_403:
                errorText = getActivity().getString(R.string.error_invalid_location);
                break;
            default:
                errorText = getActivity().getString(R.string.player_error_message)
                        .replace("{OP_NUMBER}", mOperatorContact.getPhoneNumberTechSupport())
                        .replace("{ERROR_CODE}", error.getErrorCode());
                break;
        }
        // Multi-colour seeking is turned off while an error is shown; updateOSD turns it back on
        // for the next program.
        getProgressHandler().enableMultipleColorSeekInteraction(false);
        showErrorMessage(errorText, error.getCode());
    }

    @Override
    public void updateOSD(UserMediaInfo mediaInfo) {
        // Refreshes all program-dependent state: the activity result, the view text and times, a
        // fresh TvProgressReader for this program, menu availability, pause-live theming and
        // controls, and the adapter's blocked flag.
        initInput(mediaInfo);
        // The activity result carries the current media id and blocked flag. It is overwritten on
        // each OSD update, so the caller receives the last program shown.
        setResultForActivity(mediaInfo);
        getViewHolder().update(mediaInfo);
        getViewHolder().setStartEndTime(DateUtils.formatTime(getContext(), mediaInfo.startDateTime), DateUtils.formatTime(getContext(), mediaInfo.endDateTime));
        getProgressHandler().enableMultipleColorSeekInteraction(true);
        getUiHelper().getProgressHandler().setProgressReader(new TvProgressReader(getPlayerAdapter(), mediaInfo));
        ((UiHelper)getUiHelper()).setEnabledMenuButton(!mediaInfo.isBlocked);
        ((UiHelper)getUiHelper()).applyTheme(mediaInfo.isPauseLiveTvAvailable());
        ((UiHelper)getUiHelper()).setVisibilityPauseControls(mediaInfo.isPauseLiveTvAvailable());
        // The adapter's blocked flag follows the same isBlocked value that disabled the menu
        // button above.
        getPlayerAdapter().setBlockedContent(mediaInfo.isBlocked);
    }

    @Override
    public void updateUi(final UserMediaInfo mediaInfo) {
        updateOSD(mediaInfo);
        // The progress handler starts only after updateOSD has installed the new program's reader.
        getProgressHandler().start();
    }

    @Override
    public void showPlaybackResumedDialog() {
        ((BaseBookMark) BookMarkUtils.getInstance(App.get()).getBookMark()).updatePausedTimestamp(System.currentTimeMillis());
        Dialogs.showLiveTvIsPausedToLong(getActivity(), this);
    }

    @Override
    public void displayLoading() {
        ((UiHelper) getUiHelper()).displayLoading();
    }

    @Override
    public void onLeaseCreated(UserMediaInfo userMediaInfo, boolean screenOptions) {
        // Once a lease exists, the presenter loads the stream; screenOptions is passed through
        // unchanged.
        mPresenterTvPlayer.loadStream(userMediaInfo, screenOptions);
    }

    @Override
    public void showConnectionLostErrorMessage() {
        // A lost connection posts code 0 to the failure metric in showErrorMessage.
        showErrorMessage(getActivity().getString(com.rentaria.elevate.mobile.R.string.network_error_body), 0);
    }

    @Override
    public void showGeneralErrorMessage(int code) {
        String message = getActivity().getString(R.string.error_message_generic_player);
        // Placeholders are replaced as plain text, so a localized string without the placeholder
        // is shown unchanged.
        message = message.replace("{CODE}", String.valueOf(code));
        showErrorMessage(message, code);
    }

    public PageId getPage() {
        return PageId.OSD_LTV;
    }

    @Override
    public void showNotAbleToProcess(int code) {
        String message = getActivity().getString(R.string.error_unable_to_process);
        message = message.replace("{OP_NUMBER}", mOperatorContact.getPhoneNumberTechSupport());
        message = message.replace("{ERROR_CODE}", String.valueOf(code));
        showErrorMessage(message, code);
    }

    @Override
    public void showMaxViewersHasBeenReached(int code) {
        String message;
        switch (code) {
            // Codes 4101 and 4102 each select their own message, and 4103 and 4104 share the
            // account-level message. Any other code gets the generic text with the code inserted.
            case 4101:
                message = getActivity().getString(R.string.error_max_out_of_home_concurrent_views);
                break;
            case 4102:
                message = getActivity().getString(R.string.error_max_channel_concurrent_views);
                break;
            case 4103:
            case 4104:
                message = getActivity().getString(R.string.error_max_account_concurrent_views);
                break;
            default:
                message = getActivity().getString(R.string.error_max_concurrent_views);
                message = message.replace("{ERROR_CODE}", String.valueOf(code));
                break;
        }
        showErrorMessage(message, code);
    }

    @Override
    public void showChannelNotAvailable(int code) {
        String message = getActivity().getString(R.string.error_notavailable_due_programming_blackout);
        message = message.replace("{ERROR_CODE}", String.valueOf(code));
        showErrorMessage(message, code);
    }

    @Override
    public void showGeoBlocked(int code) {
        String message = getActivity().getString(R.string.error_invalid_location);
        message = message.replace("{ERROR_CODE}", String.valueOf(code));
        showErrorMessage(message, code);
    }

    @Override
    public void showNetworkBlocked(int code, String message) {
        // With no server-supplied message, a localized restriction text is fetched on the IO
        // scheduler and delivered on the main thread. Both an error and a null result fall back to
        // the invalid-network text with the code.
        if (message == null || message.isEmpty()){
            mNetworkRestrictionSubscription = mUserManagementInteractor.getCPLNetworkRestrictionMsg(Locale.getDefault())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        // Nothing happens on completion; the message is shown from onNext or
                        // onError.
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            String errorMessage = getActivity().getString(R.string.error_invalid_network);
                            errorMessage = errorMessage.replace("{ERROR_CODE}", String.valueOf(code));
                            showErrorMessage(errorMessage, code);
                        }

                        @Override
                        public void onNext(String restrictionMsg) {
                            if (restrictionMsg != null) {
                                showErrorMessage(restrictionMsg, code);
                            } else {
                                String errorMessage = getActivity().getString(R.string.error_invalid_network);
                                errorMessage = errorMessage.replace("{ERROR_CODE}", String.valueOf(code));
                                showErrorMessage(errorMessage, code);
                            }
                        }
                    });
        } else {
            // A supplied message is prefixed with its code on its own line. For example, code 7
            // with the text Blocked shows Error Code: 7, a newline, then Blocked.
            message = "Error Code: " + code + "\n" + message;
            showErrorMessage(message, code);
        }
    }

    @Override
    public void showContentIsUnavailable(int code) {
        String message = getActivity().getString(R.string.error_unavailable_content);
        message = message.replace("{ERROR_CODE}", String.valueOf(code));
        showErrorMessage(message, code);
    }

    @Override
    public void showStreamBlockedOnDevice(int code) {
        String message = getActivity().getString(R.string.error_invalid_devicetype);
        message = message.replace("{ERROR_CODE}", String.valueOf(code));
        showErrorMessage(message, code);
    }

    @Override
    public void brandingUpdated() {
        // Without an asset there is nothing to brand. Otherwise branding follows whether the asset
        // allows pausing live TV.
        if (getAsset() == null){
            return;
        }
        getUiHelper().updateBranding(getAsset().isPauseLiveTvAvailable());
    }

    @Override
    public void onWatchTvLiveClicked() {
        // With server-side pausing, going live either seeks within the current program or, when
        // the seeker's open range already reaches its maximum, stores a 905 bookmark and asks the
        // presenter for the next program.
        if (SharedPreferencesUtil.get().isEnableServerSideTSTVPL()) {
            final PLTVBookMark bookMark = (PLTVBookMark) BookMarkUtils.getInstance(App.get()).getBookMark();
            SeekerView seekerTSTVPL = getViewHolder().getSeekerTSTVPL();
            long lastPositionOption = seekerTSTVPL.getMaxOpenValue();
            // The open range ends before the seeker's maximum, so the latest reachable point of
            // this program is a seek away; playback resumes if it was paused.
            if (lastPositionOption < seekerTSTVPL.getMaxValue()) {
                getPlayerAdapter().seek(lastPositionOption);
                if (!getPlayerAdapter().isPlaying()) {
                    getPlayerAdapter().resume();
                }
            } else {
                BookmarkStorage bookmarkStorage = new BookmarkStorage(getContext().getSharedPreferences("BOOKMARK_PREF", Context.MODE_PRIVATE));
                long start;
                final TSTVPlayBookmark oldBookmark = bookmarkStorage.getBookmark();
                // The buffer start comes from the stored bookmark when one exists. Otherwise it is
                // derived the same way as in onPause: the seeker's lowest open value plus the
                // program start.
                if (oldBookmark != null) {
                    start = oldBookmark.getBufferStartTime();
                } else {
                    start = seekerTSTVPL.getMinOpenValue() + getProgressHandler().getProgressReader().getStartProgramTimestamp();
                }
                // The carried-over buffer start is stored with pause position 0 before moving to
                // the next program.
                bookmarkStorage.putBookmark(new TSTVPlayBookmark(905, bookMark.getChannelId(), bookMark.getPauseTVBuffer(), start, 0));
                getPresenter().goNextProgram();
            }
            ((BaseBookMark) BookMarkUtils.getInstance(App.get()).getBookMark()).updatePausedTimestamp(System.currentTimeMillis());
        } else {
            ((BaseBookMark) BookMarkUtils.getInstance(App.get()).getBookMark()).updatePausedTimestamp(System.currentTimeMillis());
            // With client-side pausing, going live seeks to the stream position and forces
            // playback on.
            seekToPositionStream();
            getPlayerAdapter().setPlayWhenReady(true);
            getPlayerAdapter().resume();
        }
    }

    @Override
    public void showLiveOSD(UserMediaInfo userMediaInfo) {
        // Does nothing when server-side pausing is off.
        if (SharedPreferencesUtil.get().isEnableServerSideTSTVPL()) {
            // Stops playback and replaces the shared bookmark with a fresh PLTVBookMark for the
            // chosen program before the host activity switches channel.
            getPlayerAdapter().stop();
            PLTVBookMark bookMark = new PLTVBookMark(userMediaInfo.channelId, userMediaInfo.mediaID,
                    SharedPreferencesUtil.get().getPauseLiveTvBuffer(), userMediaInfo.startDateTime, userMediaInfo.endDateTime);
            bookMark.clearOldCreateNewBookMark(
                    userMediaInfo.channelId,
                    userMediaInfo.mediaID,
                    SharedPreferencesUtil.get().getPauseLiveTvBuffer()
            );
            bookMark.setRealPausePosition(0);
            // The skip flag makes the next onPause store nothing, so the fresh bookmark is not
            // overwritten by the old position.
            bookMark.setSkipPausePositionSave(true);
            BookMarkUtils.getInstance(App.get()).setBookMark(bookMark);
            getUiHelper().getOsdHandler().toggleOsdVisibility();

            channelOptionsCallBack.onWatchChannelClicked(userMediaInfo);
        }

    }

    @Override
    public void onRestartClicked() {
        // Both branches stop progress and playback, clear the shared bookmark and install a
        // RestartTvBookMark before asking the presenter for restart media. Only the server-side
        // branch also zeroes the pause position and sets the skip flag so that the next onPause
        // stores nothing.
        if (SharedPreferencesUtil.get().isEnableServerSideTSTVPL()) {
            UserMediaInfo assetInfo = getAsset();
            if (assetInfo == null) {
                return;
            }
            getProgressHandler().stop();
            getPlayerAdapter().stop();
            // Clearing first ensures the restart bookmark fully replaces whatever live or pause
            // bookmark was shared.
            BookMarkUtils.getInstance(App.get()).clear();
            RestartTvBookMark bookMark = new RestartTvBookMark(assetInfo.channelId, assetInfo.mediaID, SharedPreferencesUtil.get().getRestartTvPausedTimeInMills(), assetInfo.startDateTime, assetInfo.endDateTime);
            bookMark.setRealPausePosition(0);
            bookMark.setSkipPausePositionSave(true);
            BookMarkUtils.getInstance(App.get()).setBookMark(bookMark);
            getUiHelper().getOsdHandler().toggleOsdVisibility();
            getPresenter().getRestartMediaInfo(assetInfo);
        } else {
            UserMediaInfo assetInfo = getAsset();
            if (assetInfo == null) {
                return;
            }
            getProgressHandler().stop();
            getPlayerAdapter().stop();
            BookMarkUtils.getInstance(App.get()).clear();
            RestartTvBookMark bookMark = new RestartTvBookMark(assetInfo.channelId, assetInfo.mediaID, SharedPreferencesUtil.get().getRestartTvPausedTimeInMills(), assetInfo.startDateTime, assetInfo.endDateTime);
            BookMarkUtils.getInstance(App.get()).setBookMark(bookMark);
            getUiHelper().getOsdHandler().toggleOsdVisibility();
            getPresenter().getRestartMediaInfo(assetInfo);
        }

    }

    @Override
    public void goNextProgram(UserMediaInfo userMediaInfo) {
        // Program navigation is forwarded only when the host activity implements ProgramTransfer;
        // otherwise the call is dropped.
        if (getActivity() instanceof ProgramTransfer)
            ((ProgramTransfer)getActivity()).goNextProgram(userMediaInfo);
    }

    @Override
    public void goPreviousProgram(UserMediaInfo userMediaInfo) {
        if (getActivity() instanceof ProgramTransfer)
        ((ProgramTransfer)getActivity()).goPreviousProgram(userMediaInfo);
    }

    @Override
    public void showRestartOSD(UserMediaInfo mediaInfo) {
        // Restart display is handed to the host activity through the channel-options callback set
        // in onAttach.
        channelOptionsCallBack.onRestartTvClicked(mediaInfo);
    }

    /**
     * Every coded error path ends here. The message is shown, the presenter stops the stream, and
     * a media-failed live-TV metric is posted with the asset and code.
     */
    private void showErrorMessage(String errorMessage, int code) {
        getViewHolder().showErrorMessage(errorMessage);
        mPresenterTvPlayer.stop();
        mAnalyticsDataManager.postLiveTVMetric(MetricMediaEvent.METRIC_MEDIA_FAILED, getAsset(), 0L, null, code);
    }

    /**
     * The network receiver is registered globally on the activity, while branding updates arrive
     * only through the local broadcast manager for the branding-changed action.
     */
    private void addBroadcastReceiver() {
        networkStateReceiver.setNetworkStateListener(this);
        getActivity().registerReceiver(networkStateReceiver, NetworkStateReceiver.buildIntentFilter());

        mBrandingUpdateBroadcastReceiver.setBrandingUpdateListener(this);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mBrandingUpdateBroadcastReceiver, new IntentFilter("INTENT_ACTION_BRANDING_CHANGED"));
    }

    private void removeBroadcastReceiver() {
        getActivity().unregisterReceiver(networkStateReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBrandingUpdateBroadcastReceiver);
    }

    private void setResultForActivity(UserMediaInfo mediaInfo) {
        Intent intent = new Intent();
        intent.putExtra("MEDIA_ID", mediaInfo.mediaID);
        intent.putExtra("MEDIA_BLOCKED", mediaInfo.isBlocked);
        // The result is set with RESULT_OK on every update; the activity delivers it only when it
        // finishes.
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onConnectionRestored() {
        // When the connection comes back, the stream is restarted by calling startStream with
        // true.
        startStream(true);
    }

    @Override
    public void onConnectionLost() {

    }

    @Override
    public void showCatchUpIsNotAvailable() {

    }

    @Override
    public void onDvrDataChange() {
        // DVR changes refresh the recording details shown for the current asset.
        getViewHolder().updateRecordingInfo(getAsset());
    }

    @Override
    public void showRestartTvIsUnAvailable(boolean showDialog) {

    }

    @Override
    public void showUnPausedDialogAvailable() {

    }

    @Override
    public void postAdMetric(final String adPosition, final String adId) {
        // Ad insert metrics are tagged with the live-TV content type that getContentType returns.
        mAnalyticsDataManager.postAdInsertMetric(getContentType(), adPosition, adId);
    }

    @Override
    public String getContentType() {
        return MetricAdInsertEvent.METRIC_ADINSERT_TYPE_LIVETV;
    }

    @Override
    public ExtraUiFunctionsHandler buildExtraUiFunctionsHandler() {
        return null;
    }
}
