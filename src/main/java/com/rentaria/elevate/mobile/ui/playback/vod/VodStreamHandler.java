/*
 * Resolves the playable stream for an on-demand asset and passes it to the result listener.
 * buildRequest zips the stored device registration with either the given trailer URL or a play URL
 * fetched from VodDataManager, and turns the pair into a Stream. That Stream holds the URL, the
 * asset's media and channel IDs, and a license URL when the content has a key ID. requestStream
 * runs this on the io scheduler and handles the result on the main thread. It copies the stream
 * details into the inherited StreamHandler fields and calls onReadyToPlay with the constructor's
 * offset; any error reaches the listener's onError.
 */
package com.rentaria.elevate.mobile.ui.playback.vod;

import android.text.TextUtils;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.analytics.StreamStatistics;
import com.rentaria.elevate.mobile.commons.RegisterCoamResponse;
import com.rentaria.elevate.mobile.commons.entities.VodPlayUrl;
import com.rentaria.elevate.mobile.mvp.interactor.DeviceManagementInteractor;
import com.rentaria.elevate.mobile.ui.login.model.BackdoorConfig;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.rentaria.elevate.mobile.vod.VodDataManager;
import com.caldelio.player.logging.LOG;
import com.caldelio.player.player.Stream;
import com.caldelio.player.player.base.StreamHandler;

import javax.inject.Inject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class VodStreamHandler extends StreamHandler{


    protected static final String PROTOCOL = "DASH";

    /**
     * Template for the license URL; buildRequest swaps the three placeholders for the configured
     * license base URL, the key ID and the device ID.
     */
    protected final String LICENSE_URL = "{BASE_URL}?keyID={KEY_ID}&deviceID={DEVICE_ID}";

    @Inject
    DeviceManagementInteractor mDeviceManagementInteractor;

    @Inject
    VodDataManager mVodDataManager;

    @Inject
    BackdoorConfig mBackdoorConfig;


    @Inject
    StreamStatistics mStreamStatistics;

    private static final long NANO_SECONDS = 10_000_000L;
    private final UserMediaInfo mAsset;
    private VodPlayUrl mTrailer;
    /**
     * Start position sent unchanged as the offset argument of onReadyToPlay.
     */
    private long mOffset;



    public VodStreamHandler(ResultListener listener, UserMediaInfo asset, VodPlayUrl trailer, long offset) {
        super(App.get(), listener);
        App.get().getAppComponent().inject(this);
        mAsset = asset;
        mOffset = offset;
        mTrailer = trailer;

    }

    @Override
    protected void requestStream() {
        LOG.d("VOD: Request new streaming url");
        // Kept in the inherited subscription field, where the base handler can reach it.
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

                    @Override
                    public void onNext(Stream stream) {
                        LOG.d("New streaming url received: " + stream.getAddress());
                        // Called before the inherited fields are overwritten with the new stream's
                        // values.
                        updateResultMillis();
                        streamingUrl = stream.getAddress();
                        eventId = stream.getEventId();
                        channelId = stream.getChannelId();
                        eventStartTime = stream.getEventStartTime();
                        // System time minus event start time; with sysTime 1000 and eventStartTime
                        // 400 the start point is 600.
                        long startPoint = stream.getSysTime() - stream.getEventStartTime();
                        listener.onReadyToPlay(
                                getStreamingUrl(streamingUrl),
                                channelId,
                                eventId,
                                stream.getLicenseUrl(),
                                mOffset,
                                audioIndex,
                                pauseAfterOpen,
                                startPoint,
                                eventStartTime,
                                false
                        );
                    }
                });
    }

    @Override
    public String getId() {
        return mAsset.channelId;
    }

    @Override
    public Observable<Stream> buildRequest() {
        Observable<VodPlayUrl> vodPlayUrlResponse;
        if (mTrailer != null) {
            // A trailer needs no request: its URL is emitted directly and no play URL is fetched
            // for the asset.
            vodPlayUrlResponse = Observable.just(mTrailer);
        }else {
            vodPlayUrlResponse = mVodDataManager.getVodPlayUrl(mAsset.mediaVendor, mAsset.mediaID);
        }
        // Emits only once both the registration and the play URL have arrived; an error in either
        // one fails the whole request, and requestStream then calls listener.onError.
        return Observable.zip(
            mDeviceManagementInteractor.restoreRegisterCoamResponse(),
            vodPlayUrlResponse, new Func2<RegisterCoamResponse, VodPlayUrl, Stream>() {
                @Override
                public Stream call(RegisterCoamResponse registerCoamResponse, VodPlayUrl vodPlayUrl) {
                    // Records the container type of the stream that is about to play in the shared
                    // stream statistics.
                    mStreamStatistics.mStreamType = vodPlayUrl.container;
                    Stream stream = new Stream();
                    stream.setAddress(vodPlayUrl.url);
                    stream.setEventId(mAsset.mediaID);
                    stream.setChannelId(mAsset.channelId);
                    // TextUtils.isEmpty covers both null and empty key IDs; in those cases the
                    // stream is left with no license URL.
                    if (!TextUtils.isEmpty(vodPlayUrl.encKeyId)) {
                        stream.setLicenseUrl(LICENSE_URL
                                .replace("{BASE_URL}", mBackdoorConfig.licenseUrl)
                                .replace("{KEY_ID}", vodPlayUrl.encKeyId)
                                .replace("{DEVICE_ID}", registerCoamResponse.getDeviceID())
                        );
                    }

                    return stream;
                }
            });
    }

    @Override
    public void updateStreamAsset(Object object) {
        // do nothing
    }

    @Override
    protected String getStreamingUrl(String streamingUrl) {
        // The address is passed through unchanged.
        return streamingUrl;
    }

    @Override
    protected boolean isEnableServerSideTSTVPL() {
        // Read from shared preferences on every call, so a changed setting applies to the next
        // request.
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
        // On-demand streams use no pause offsets and no PL-TV here, so these three return fixed
        // values.
        return 0;
    }

    @Override
    public long getPauseLiveTvOffset() {
        return 0;
    }

    @Override
    public boolean isPlTvAvailable() {
        return false;
    }
}
