/*
 * Hosts video-on-demand playback on top of the shared player fragment, supplying its view holder,
 * VodProgressHandler, VodUiHelper, VodPlayerCallback and VodPresenter through the build methods.
 * Asset, trailer and start offset come from the fragment arguments, and getAsset also sets
 * mTrailer, which the progress handler and presenter read. onResume registers the network and
 * branding receivers, and onPause saves the bookmark and removes them. Presenter and player errors
 * land in the show and display methods, which format a localized message and funnel into
 * showErrorMessage; that helper displays the text, stops the presenter and posts a failed-media
 * metric. updateUi sets up the time labels, seek interaction and controls once an asset is ready.
 */
package com.rentaria.elevate.mobile.ui.playback.vod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.analytics.AnalyticsDataManager;
import com.rentaria.elevate.mobile.analytics.MetricAdInsertEvent;
import com.rentaria.elevate.mobile.analytics.MetricMediaEvent;
import com.rentaria.elevate.mobile.commons.entities.OperatorContact;
import com.rentaria.elevate.mobile.commons.entities.VodPlayUrl;
import com.rentaria.elevate.mobile.di.AppComponent;
import com.rentaria.elevate.mobile.logging.report.UiLog;
import com.rentaria.elevate.mobile.mvp.interactor.UserManagementInteractor;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.playback.tv.TvPlayerView;
import com.rentaria.elevate.mobile.ui.playback.tv.TvPlayerViewHolder;
import com.rentaria.elevate.mobile.utils.NetworkUtils;
import com.rentaria.elevate.mobile.utils.PageId;
import com.rentaria.elevate.mobile.utils.branding.BrandingUpdateBroadcastReceiver;
import com.rentaria.elevate.mobile.utils.branding.BrandingUpdateListener;
import com.rentaria.elevate.mobile.utils.network.NetworkStateListener;
import com.rentaria.elevate.mobile.utils.network.NetworkStateReceiver;
import com.rentaria.elevate.mobile.vod.VodDataManager;
import com.caldelio.player.player.base.BasePlayerUiHelper;
import com.caldelio.player.player.base.BaseProgressHandler;
import com.caldelio.player.player.base.Callback;
import com.caldelio.player.player.base.ExtraUiFunctionsHandler;
import com.caldelio.player.player.base.FragmentBasePlayer;
import com.caldelio.player.player.base.PlayerAdapter;
import com.caldelio.player.player.base.PlayerContract;
import com.caldelio.player.player.base.listeners.PlayClickListener;
import com.caldelio.player.player.exo.ExoPlayerError;

import java.util.Locale;

import javax.inject.Inject;

import org.apache.commons.lang3.time.DurationFormatUtils;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VodFragment extends FragmentBasePlayer<UserMediaInfo, TvPlayerViewHolder>
    implements TvPlayerView<UserMediaInfo>, BrandingUpdateListener, NetworkStateListener, PlayClickListener {

  /**
   * Duration at or above which the time labels switch to an hours format.
   */
  private static final long HOUR = DateUtils.HOUR_IN_MILLIS;

  /**
   * Argument key for an optional serialized VodPlayUrl; its presence sets the flag given to
   * VodProgressHandler and the trailer passed to the presenter.
   */
  public static final String KEY_TRAILER_URL = "trailer_url";

  @Inject AnalyticsDataManager mAnalyticsDataManager;
  @Inject UserManagementInteractor mUserManagementInteractor;
  @Inject OperatorContact mOperatorContact;
  @Inject VodDataManager mVodDataManager;

  protected VodPresenter mPresenterTvPlayer;
  private BrandingUpdateBroadcastReceiver mBrandingUpdateBroadcastReceiver;
  private VodPlayUrl mTrailer;
  private NetworkStateReceiver networkStateReceiver;
  private Subscription mNetworkRestrictionMsgSubscription;

  public VodFragment() {
    // The @Inject fields are filled here at construction, so they are set before any lifecycle
    // callback runs.
    AppComponent.Injector.getComponent().inject(this);
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Receivers are created once per fragment instance and then registered or removed on each
    // resume and pause.
    mBrandingUpdateBroadcastReceiver = new BrandingUpdateBroadcastReceiver();
    networkStateReceiver = new NetworkStateReceiver(getContext());
  }

  @Override public void onResume() {
    super.onResume();

    UiLog.logPageOpen(getPage());

    // Branding is applied again on every resume, before the branding receiver starts listening.
    brandingUpdated();
    addBroadcastReceiver();
  }

  @Override public void onStop() {
    super.onStop();
  }

  @Override public void onPause() {
    super.onPause();
    ((VodProgressHandler)progressHandler).saveBookmark();
    removeBroadcastReceiver();
  }

  @Override public void onDetach() {
    // Cancels a pending network restriction lookup so its callbacks, which call getActivity, do
    // not run after detach.
    if (mNetworkRestrictionMsgSubscription != null) {
      mNetworkRestrictionMsgSubscription.unsubscribe();
    }
    super.onDetach();
  }

  @Override public void resumeStream() {
    // Progress updates are enabled again before the adapter resumes.
    progressHandler.setProgressUpdateEnabled(true);
    getPlayerAdapter().resume();
  }

  public void closePlayer() {
    getActivity().finish();
  }

  @Override
  public void onLeaseCreated(UserMediaInfo asset, boolean enable) {
    // Once a lease exists the presenter loads the stream for that asset, passing the flag through
    // unchanged.
    mPresenterTvPlayer.loadStream(asset, enable);
  }

  @Override
  public void showNotAbleToProcess(int errorCode) {
    // The {OP_NUMBER} and {ERROR_CODE} placeholders in the localized text are replaced by the
    // support phone number and the numeric code.
    String errorMessage = getActivity().getString(R.string.error_unable_to_process)
        .replace("{OP_NUMBER}", mOperatorContact.getPhoneNumberTechSupport())
        .replace("{ERROR_CODE}", String.valueOf(errorCode));
    showErrorMessage(errorMessage, errorCode);
  }

  @Override
  public void showMaxViewersHasBeenReached(int errorCode) {
    String errorMessage = getActivity().getString(R.string.error_max_concurrent_views)
        .replace("{ERROR_CODE}", String.valueOf(errorCode));
    showErrorMessage(errorMessage, errorCode);
  }

  @Override
  public void showChannelNotAvailable(int errorCode) {
    String errorMessage = getActivity().getString(R.string.error_notavailable_due_programming_blackout)
        .replace("{ERROR_CODE}", String.valueOf(errorCode));
    showErrorMessage(errorMessage, errorCode);
  }

  @Override
  public void showGeoBlocked(int errorCode) {
    String errorMessage = getActivity().getString(R.string.error_invalid_location)
        .replace("{ERROR_CODE}", String.valueOf(errorCode));
    showErrorMessage(errorMessage, errorCode);
  }

  @Override
  public void showNetworkBlocked(int errorCode, String cplMessage) {
    // A non-empty message is shown as is, after an "Error Code:" line; otherwise the restriction
    // text is fetched on the IO scheduler and delivered on the main thread.
    if (cplMessage != null && !cplMessage.isEmpty()) {
      showErrorMessage("Error Code: " + errorCode + "\n" + cplMessage, errorCode);
    } else {
      // The subscription is kept so onDetach can cancel it; a later call replaces the field.
      mNetworkRestrictionMsgSubscription = mUserManagementInteractor
          .getCPLNetworkRestrictionMsg(Locale.getDefault())
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() { }

            @Override
            public void onError(Throwable e) {
              // A failed fetch falls back to the invalid-network text with the code.
              e.printStackTrace();
              String errorMessage = getActivity().getString(R.string.error_invalid_network)
                  .replace("{ERROR_CODE}", String.valueOf(errorCode));
              showErrorMessage(errorMessage, errorCode);
            }

            @Override
            public void onNext(String s) {
              // A null message also falls back to the invalid-network text.
              if (s != null) {
                showErrorMessage(s, errorCode);
              } else {
                String errorMessage = getActivity().getString(R.string.error_invalid_network)
                    .replace("{ERROR_CODE}", String.valueOf(errorCode));
                showErrorMessage(errorMessage, errorCode);
              }
            }});
    }
  }

  @Override
  public void showContentIsUnavailable(int errorCode) {
    String errorMessage = getActivity().getString(R.string.error_unavailable_content)
        .replace("{ERROR_CODE}", String.valueOf(errorCode));
    showErrorMessage(errorMessage, errorCode);
  }

  @Override
  public void showStreamBlockedOnDevice(int errorCode) {
    String errorMessage = getActivity().getString(R.string.error_invalid_devicetype)
        .replace("{ERROR_CODE}", String.valueOf(errorCode));
    showErrorMessage(errorMessage, errorCode);
  }

  @Override public void showConnectionLostErrorMessage() {
    // Passes code 0, which reaches the failed-media metric.
    showErrorMessage(getActivity().getString(R.string.network_error_body), 0);
  }

  @Override public void showGeneralErrorMessage(int errorCode) {
    // This string uses the {CODE} placeholder, not {ERROR_CODE}.
    String errorMessage = getActivity().getString(R.string.error_message_generic_player)
        .replace("{CODE}", String.valueOf(errorCode));
    showErrorMessage(errorMessage, errorCode);
  }

  @Override
  public void brandingUpdated() {
    getUiHelper().updateBranding(false);
  }

  @Override
  public void onConnectionRestored() {
    // A restored connection starts the stream again with true; a lost connection does nothing
    // here.
    startStream(true);
  }

  @Override
  public void onConnectionLost() {
    // Do nothing
  }

  @Override
  public TvPlayerViewHolder buildViewHolder(LayoutInflater inflater, ViewGroup container) {
    return new TvPlayerViewHolder(inflater.inflate(R.layout.fragment_player, container, false));
  }

  @Override
  public BaseProgressHandler buildProgressHandler(PlayerAdapter playerAdapter) {
    // Calling getAsset here also refreshes mTrailer from the arguments before the trailer check
    // below. A progress reader is attached only when an asset exists; updateUi attaches a new one
    // later.
    UserMediaInfo asset = getAsset();

    // The third argument is true when no trailer URL was supplied.
    VodProgressHandler progressHandler = new VodProgressHandler(getViewHolder(), this, mTrailer == null);
    if (asset != null) {
      VodProgressReader tvProgressReader = new VodProgressReader(getPlayerAdapter());
      progressHandler.setProgressReader(tvProgressReader);
    }
    return progressHandler;
  }

  @Override
  public BasePlayerUiHelper buildUiHelper(FragmentBasePlayer playerFragment,
                                          TvPlayerViewHolder viewHolder,
                                          BaseProgressHandler progressHandler) {
    return new VodUiHelper(playerFragment, viewHolder, progressHandler, new VodUiHelper.VisibilityOverride(viewHolder));
  }

  @Override protected Callback buildCallback() {
    return new VodPlayerCallback(this, getViewHolder(), null);
  }

  @Override
  @Nullable
  public UserMediaInfo getAsset() {
    // Without arguments this returns null and leaves mTrailer as it was; otherwise mTrailer is
    // overwritten with the trailer argument, or null if the key is absent.
    Bundle bundle = this.getArguments();
    if (bundle == null) {
      return null;
    }
    mTrailer = (VodPlayUrl) bundle.getSerializable(KEY_TRAILER_URL);
    return bundle.getParcelable("asset");
  }

  private long getOffset() {
    Bundle bundle = this.getArguments();
    if (bundle == null) {
      return 0;
    }
    // getLong yields 0 when no offset was stored, the same value as when there are no arguments.
    return bundle.getLong("offset");
  }

  @Override
  protected PlayerContract.Presenter<UserMediaInfo> buildPresenter() {
    // mTrailer is assigned only by getAsset, so the presenter gets null here unless getAsset ran
    // first.
    mPresenterTvPlayer = new VodPresenter(this, mTrailer, getOffset());
    return mPresenterTvPlayer;
  }

  @Override
  public void displayLoading() {
    ((VodUiHelper) getUiHelper()).displayLoading();
  }

  @Override
  public void displayError() {
    displayPlayerError(ExoPlayerError.UNKNOWN);
  }

  @Override
  public void displayPlayerError(ExoPlayerError exoPlayerError) {
    String errorMessage;


    // A data-source failure while offline is reported as a lost connection and returns early,
    // leaving seek interaction as it was.
    if (!NetworkUtils.isConnected(getContext()) && ExoPlayerError.HTTP_DATA_SOURCE_EXCEPTION.equals(exoPlayerError)) {
      showConnectionLostErrorMessage();
      return;
    }

    switch (exoPlayerError) {
      // A 403 reuses the invalid-location text with no code inserted; every other error gets the
      // player error text with the support number and the error's string code.
      case INVALID_RESPONSE_CODE_403:
        errorMessage = getActivity().getString(R.string.error_invalid_location);
        break;
      default:
        errorMessage = getActivity().getString(R.string.player_error_message)
            .replace("{OP_NUMBER}", mOperatorContact.getPhoneNumberTechSupport())
            .replace("{ERROR_CODE}", exoPlayerError.getErrorCode());
    }

    // Seek interaction is turned off before the message is shown, and the integer code goes to the
    // metric.
    getProgressHandler().enableMultipleColorSeekInteraction(false);
    showErrorMessage(errorMessage, exoPlayerError.getCode());
  }

  @Override
  public void updateOSD(UserMediaInfo assets) {
  }

  @Override
  public void showPlaybackResumedDialog() {
  }

  @Override
  public void updateUi(UserMediaInfo assets) {
    initInput(assets);
    setResultForActivity(assets);
    getViewHolder().update(assets);

    String startTime, endTime;
    long duration = assets.mediaDuration;
    // Hours appear only at one hour or more: 5400000 ms gives 0:00:00 and 1:30:00, while 754000 ms
    // gives 00:00 and 12:34.
    if (duration >= HOUR) {
      startTime = DurationFormatUtils.formatDuration(0, "H:mm:ss");
      endTime = DurationFormatUtils.formatDuration(duration, "H:mm:ss");
    } else {
      startTime = DurationFormatUtils.formatDuration(0, "mm:ss");
      endTime = DurationFormatUtils.formatDuration(duration, "mm:ss");
    }

    getViewHolder().setStartEndTime(startTime, endTime);


    getProgressHandler().enableMultipleColorSeekInteraction(true);
    // A new progress reader bound to the current adapter replaces any earlier one before the
    // handler starts.
    getUiHelper().getProgressHandler().setProgressReader(new VodProgressReader(getPlayerAdapter()));

    ((VodUiHelper) getUiHelper()).setEnabledMenuButton(!assets.isBlocked);
    ((VodUiHelper) getUiHelper()).applyTheme(true);
    ((VodUiHelper) getUiHelper()).setVisibilityPauseControls(true);
    // The adapter is told of blocked content, the same flag that disabled the menu button above;
    // progress updates start last, once the controls are set.
    getPlayerAdapter().setBlockedContent(assets.isBlocked);
    getProgressHandler().start();
  }

  @Override
  public void onRestartClicked() {
    // Without arguments there is nothing to reload; otherwise playback stops and the presenter
    // loads the asset again.
    if (getAsset() == null) return;
    getPlayerAdapter().stop();
    mPresenterTvPlayer.loadAsset();
  }

  @Override
  public void showLiveOSD(UserMediaInfo tvAsset) {
    getUiHelper().getOsdHandler().toggleOsdVisibility();
  }

  @Override
  public void showUnPausedDialogAvailable() {
  }

  @Override
  public void onMediaWatched() {
    // A fully watched item closes the adapter rather than finishing the activity.
    getPlayerAdapter().close();
  }

  @Override
  public void onPlayMediaClicked() {
    // Clears any pending pause-after-open so the resumed stream keeps playing.
    getPlayerAdapter().setPauseAfterOpen(false);
    resumeStream();
  }

  @Override
  public void onWatchTvLiveClicked() {
  }

  @Override
  public void close() {
    getActivity().finish();
  }

  @Override
  public void showCatchUpIsNotAvailable() {
  }

  @Override
  public void showRestartTvIsUnAvailable(boolean showToast) {
  }

  @Override
  public void showRestartOSD(UserMediaInfo asset) {
  }

  @Override
  public void postAdMetric(String mediaType,
                           String metricAdParams) {
    // Ad-insert metrics are tagged with the VOD content type from getContentType.
    mAnalyticsDataManager.postAdInsertMetric(getContentType(), mediaType, metricAdParams);
  }

  @Override
  public String getContentType() {
    return MetricAdInsertEvent.METRIC_ADINSERT_TYPE_VOD;
  }

  @Override
  public void goNextProgram(UserMediaInfo tvUserMediaInfo) {
  }

  @Override
  public void goPreviousProgram(UserMediaInfo tvUserMediaInfo) {
  }

  @Override
  public ExtraUiFunctionsHandler buildExtraUiFunctionsHandler() {
    return null;
  }

  public PageId getPage() {
    // Page id that onResume logs as the opened page.
    return PageId.OSD_DVR;
  }

  private void addBroadcastReceiver() {
    // Network changes go through the activity's receiver registration, while branding changes use
    // a local broadcast with the INTENT_ACTION_BRANDING_CHANGED action.
    networkStateReceiver.setNetworkStateListener(this);
    getActivity().registerReceiver(networkStateReceiver, NetworkStateReceiver.buildIntentFilter());
    mBrandingUpdateBroadcastReceiver.setBrandingUpdateListener(this);
    LocalBroadcastManager.getInstance(getContext())
        .registerReceiver(mBrandingUpdateBroadcastReceiver, new IntentFilter("INTENT_ACTION_BRANDING_CHANGED"));
  }

  private void removeBroadcastReceiver() {
    // Mirrors addBroadcastReceiver; Context.unregisterReceiver throws for a receiver that is not
    // registered, and this is called only from onPause, after the registration in onResume.
    getActivity().unregisterReceiver(networkStateReceiver);
    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBrandingUpdateBroadcastReceiver);
  }

  private void setResultForActivity(UserMediaInfo asset) {
    // Each updateUi overwrites the activity result with the current media id and blocked flag,
    // always with RESULT_OK.
    Intent myResult = new Intent();
    myResult.putExtra("MEDIA_ID", asset.mediaID);
    myResult.putExtra("MEDIA_BLOCKED", asset.isBlocked);
    getActivity().setResult(Activity.RESULT_OK, myResult);
  }

  private void showErrorMessage(String errorMessage, int errorCode) {
    // The text is shown, then the presenter is stopped, then a failed-media metric is posted with
    // the current asset, position and the given code.
    getViewHolder().showErrorMessage(errorMessage);
    mPresenterTvPlayer.stop();
    mAnalyticsDataManager.postVodMetric(MetricMediaEvent.METRIC_MEDIA_FAILED, getAsset(), getPosition(), null, errorCode);
  }
}
