/*
 * Resolves the playback address of a recording and hands it to the player's stream listener. The
 * constructor injects dependencies through the app component and then looks up the recording by
 * the asset's media ID. requestStream subscribes to buildRequest on the IO scheduler. buildRequest
 * pairs the stored device registration with the recording's playback URL and builds a Stream,
 * adding a license URL only when a key ID is present. On the main thread the result is copied into
 * inherited state and passed to onReadyToPlay, and any failure goes to listener.onError. Every
 * pause-live-TV query reports off or zero.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.dvr;

import android.text.TextUtils;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.analytics.StreamStatistics;
import com.rentaria.elevate.mobile.commons.RegisterCoamResponse;
import com.rentaria.elevate.mobile.commons.entities.TVPlayURL;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.DeviceManagementInteractor;
import com.rentaria.elevate.mobile.ui.login.model.BackdoorConfig;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserRecordingInfo;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.caldelio.player.logging.LOG;
import com.caldelio.player.player.Stream;
import com.caldelio.player.player.base.StreamHandler;

import javax.inject.Inject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class DvrStreamHandler extends StreamHandler {

    private static final long NANO_SECONDS = 10_000_000;

    protected static final String PROTOCOL = "DASH";
    /**
     * Template for the license address. buildRequest replaces each brace placeholder with the
     * configured base, the stream's key ID and the registered device ID.
     */
    protected final String LICENSE_URL = "{BASE_URL}?keyID={KEY_ID}&deviceID={DEVICE_ID}";

    @Inject
    ChannelManagementInteractor mInteractor;

    @Inject
    DeviceManagementInteractor mDeviceManagementInteractor;

    @Inject
    DvrDataManager mDvrDataManager;

    @Inject
    BackdoorConfig mBackdoorConfig;

    @Inject
    StreamStatistics mStreamStatistics;

    private final UserMediaInfo mAsset;
    private long mOffset;
    private UserRecordingInfo mRecording;

    /**
     * Injection must run before the lookup at the end, because mDvrDataManager is set only by
     * inject. The recording found there supplies the playback request ID and the event start and
     * end times, so it has to match the asset's media ID before requestStream runs.
     */
    public DvrStreamHandler(final ResultListener resultListener,
                            final UserMediaInfo asset,
                            final long offset) {
        super(App.get(), resultListener);

        App.get().getAppComponent().inject(this);

        mAsset = asset;
        mOffset = offset;

        mRecording = mDvrDataManager.getRecordingByMediaId(asset.mediaID);
    }

    @Override
    public void updateStreamAsset(Object newMediaInfo) {

    }

    @Override
    protected void requestStream() {
        LOG.d("DVR: Request new streaming url");

        // The request runs on the IO scheduler and results arrive on the main thread, where the
        // listener is called. The subscription is kept in the inherited field.
        mSubscription = buildRequest()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Stream>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LOG.e("Error while requesting new stream", e);
                        listener.onError();
                    }

                    // The stream's address, IDs and start time are stored in inherited fields
                    // before the listener is told. The offset given to the constructor is passed
                    // through unchanged.
                    @Override
                    public void onNext(Stream stream) {
                        LOG.d("New streaming url received: " + stream.getAddress());
                        updateResultMillis();

                        streamingUrl = stream.getAddress();
                        eventId = stream.getEventId();
                        channelId = stream.getChannelId();
                        eventStartTime = stream.getEventStartTime();

                        // Example: a sysTime of 7,200,000 and an event start of 3,600,000 give a
                        // pause offset of 3,600,000.
                        long pauseOffset = stream.getSysTime() - stream.getEventStartTime();
                        listener.onReadyToPlay(getStreamingUrl(streamingUrl),
                                channelId,
                                eventId,
                                stream.getLicenseUrl(),
                                mOffset,
                                audioIndex,
                                pauseAfterOpen,
                                pauseOffset,
                                eventStartTime,
                                false);
                    }
                });
    }

    @Override
    public boolean isPlTvAvailable() {
        return false;
    }

    @Override
    public long getPauseLiveTvOffset() {
        return 0;
    }

    @Override
    public String getId() {
        // Identifies the handler by the asset's channel ID, not its media ID.
        return mAsset.channelId;
    }

    /**
     * Reads the stored setting on every call, so a change takes effect the next time the base
     * class asks.
     */
    @Override
    protected boolean isEnableServerSideTSTVPL() {
        return SharedPreferencesUtil.get().isEnableServerSideTSTVPL();
    }

    @Override
    public String getHarmonicUrlMatchingPatternOne() {
        return SharedPreferencesUtil.get().getHarmonicUrlMatchingPatternOne();
    }

    @Override
    public String getHarmonicUrlMatchingPatternSecond() {
        return SharedPreferencesUtil.get().getHarmonicUrlMatchingPatternSecond();
    }

    @Override
    public long getPauseLiveTvHarmonicOffset() {
        return 0;
    }

    /**
     * zip waits for one item from each source and combines them in pairs, so one Stream is emitted
     * per pair. A failure in either source ends the chain with an error, which requestStream
     * routes to listener.onError.
     */
    @Override
    public Observable<Stream> buildRequest() {
        Observable<TVPlayURL> tvPlayURLObservable = mDvrDataManager.getPlaybackUrl(mRecording.recordingID);

        return Observable.zip(
                mDeviceManagementInteractor.restoreRegisterCoamResponse(),
                tvPlayURLObservable,
                new Func2<RegisterCoamResponse, TVPlayURL, Stream>() {
                    @Override
                    public Stream call(RegisterCoamResponse registerCoamResponse,
                                       TVPlayURL playURL) {
                        //Update stream type for stream statistics
                        mStreamStatistics.mStreamType = playURL.getContainer();

                        // The event ID is the asset's media ID and the channel comes from the
                        // asset. The start and end times come from the recording found at
                        // construction.
                        Stream stream = new Stream();
                        stream.setAddress(playURL.getUrl());
                        stream.setEventId(mAsset.mediaID);
                        stream.setChannelId(mAsset.channelId);
                        stream.setEventStartTime(mRecording.startDateTime);
                        stream.setEventEndTime(mRecording.endDateTime);

                        // A license URL is built only when the playback URL carries an encryption
                        // key ID; otherwise the stream has none. Example: base B, key K and device
                        // D give B?keyID=K&deviceID=D.
                        if (!TextUtils.isEmpty(playURL.getEncKeyId())) {
                            String licenseUrl = LICENSE_URL
                                    .replace("{BASE_URL}", mBackdoorConfig.licenseUrl)
                                    .replace("{KEY_ID}", playURL.getEncKeyId())
                                    .replace("{DEVICE_ID}", registerCoamResponse.getDeviceID());
                            stream.setLicenseUrl(licenseUrl);
                        }

                        return stream;
                    }
                });
    }

    /**
     * Returns the address unchanged, so onReadyToPlay receives exactly the URL from the playback
     * request.
     */
    @Override
    protected String getStreamingUrl(String streamingUrl) {
        return streamingUrl;
    }
}
