/*
 * Fetches the catch-up stream address for one media item and hands it to the player through the
 * inherited listener. requestStream() replays the cached address if it was fetched under four
 * minutes ago. Otherwise it subscribes to buildRequest(), which zips the stored device
 * registration with a channel or playback URL response and picks a DASH entry. Before each
 * handoff, getStreamingUrl() may add the bookmark's start and end to the address, either as query
 * parameters or, for addresses matching two stored patterns, as a rebuilt StartOver path.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.catchup;

import android.net.Uri;
import android.text.TextUtils;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.analytics.StreamStatistics;
import com.rentaria.elevate.mobile.commons.RegisterCoamResponse;
import com.rentaria.elevate.mobile.commons.TVChannelURLResponse;
import com.rentaria.elevate.mobile.commons.entities.TVPlayURL;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.DeviceManagementInteractor;
import com.rentaria.elevate.mobile.ui.login.model.BackdoorConfig;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.caldelio.player.logging.LOG;
import com.caldelio.player.player.DateUtils;
import com.caldelio.player.player.Stream;
import com.caldelio.player.player.base.StreamHandler;
import com.caldelio.player.player.base.bookmark.BaseBookMark;
import com.caldelio.player.player.base.bookmark.BookMarkUtils;

import java.math.BigInteger;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class CatchUpStreamHandler extends StreamHandler {
    /**
     * Container name matched, ignoring case, against each play URL's container.
     */
    private static final String PROTOCOL ="DASH";

    @Inject
    ChannelManagementInteractor mInteractor;

    @Inject
    DeviceManagementInteractor mDeviceManagementInteractor;

    @Inject
    BackdoorConfig mBackdoorConfig;

    @Inject
    StreamStatistics mStreamStatistics;


    private static final long NANO_SECONDS = 10_000_000L;
    private final UserMediaInfo mAsset;

    public CatchUpStreamHandler(ResultListener listener, UserMediaInfo asset) {
        super(App.get(), listener);
        // Injection runs after super(), so the @Inject fields are still null while the superclass
        // constructor runs.
        App.get().getAppComponent().inject(this);
        mAsset = asset;
    }

    @Override
    protected void requestStream() {
        // Reuse the streaming url while it is still recent.
        if (!TextUtils.isEmpty(streamingUrl)
                && (resultTimestamp + 240000L > System.currentTimeMillis())) {
            // A cached address is reused for 240,000 ms after resultTimestamp: fetched at
            // 1,000,000, it is reused until just before 1,240,000. The replay passes no license
            // URL and a zero event offset, and never pauses after open.
            LOG.d("CUTV: Reuse event " + eventId + "\n" + "streaming url: " + streamingUrl);
            listener.onReadyToPlay(
                    getStreamingUrl(streamingUrl),
                    channelId,
                    eventId,
                    null,
                    0,
                    audioIndex,
                    false,
                    0,
                    eventStartTime,
                    isEnableServerSideTSTVPL());
            return;
        }

        LOG.d("CUTV: Request new streaming url");

        // The request runs on the io scheduler and the result arrives on the Android main thread,
        // where the listener is called.
        mSubscription = buildRequest()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Stream>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable error) {
                        LOG.e("Error while requesting new stream", error);
                        // A failure in either zipped source reaches the listener only as a bare
                        // onError().
                        listener.onError();
                    }

                    @Override
                    public void onNext(Stream newStream) {
                        LOG.d("New streaming url received: " + newStream.getAddress());

                        // Update the timestamp of the streaming result.
                        updateResultMillis();

                        // Save the results locally.
                        streamingUrl = newStream.getAddress();
                        // The raw address is cached, not the rewritten one, so each reuse rebuilds
                        // the time window from the current bookmark.
                        eventId = newStream.getEventId();
                        channelId = newStream.getChannelId();
                        eventStartTime = newStream.getEventStartTime();
                        // Server time measured from the event start: a sysTime of 5,000,000 with
                        // an event start of 4,400,000 gives 600,000.
                        long eventTimeOffset = newStream.getSysTime() - newStream.getEventStartTime();

                        // Notify listener
                        listener.onReadyToPlay(
                                getStreamingUrl(streamingUrl),
                                channelId,
                                eventId,
                                newStream.getLicenseUrl(),
                                0, // Set initial position to 0
                                audioIndex,
                                pauseAfterOpen,
                                eventTimeOffset,
                                eventStartTime,
                                isEnableServerSideTSTVPL());
                    }
                });
    }

    @Override
    protected String getStreamingUrl(String streamingUrl){
        // The bookmark window is added only when the server-side option is off and the catch-up
        // product is available; otherwise the address is returned as fetched.
        if(!isEnableServerSideTSTVPL()
                && SharedPreferencesUtil.get().isCatchUpTvProductAvailable()
        ) {
            return getStreamUrl(streamingUrl);
        }
        return streamingUrl;
    }

    @Override
    public String getId() {
        return mAsset.channelId;
    }

    /**
     * With the server-side option on, the playback URL is requested by media id under the CUTV
     * type; otherwise the channel URL is requested by channel id.
     */
    @Override
    public Observable<Stream> buildRequest() {
        // Get stream from API.
        Observable<TVChannelURLResponse> mediaService
                = isEnableServerSideTSTVPL()
                ? mInteractor.getTVPlaybackURL("CUTV", mAsset.mediaID,
                null,null,null,null, null)
                : mInteractor.getTVChannelURL(mAsset.channelId,
                null, null, null, null, null, null);

        // zip pairs one item from each source, so the device id from the stored registration is on
        // hand for the license URL.
        return Observable.zip(
                mDeviceManagementInteractor.restoreRegisterCoamResponse(), mediaService,
                new Func2<RegisterCoamResponse, TVChannelURLResponse, Stream>() {
                    @Override
                    public Stream call(RegisterCoamResponse registerCoamResponse,
                                       TVChannelURLResponse tvChannelURLResponse) {
                        Stream stream = new Stream();
                        // A null list yields an empty Stream with no address.
                        if(tvChannelURLResponse.getPlayURLs() != null){
                            for (TVPlayURL tvPlayURL : tvChannelURLResponse.getPlayURLs()) {
                                // The scan stops at the first DASH entry with a key id. A DASH
                                // entry without one still sets the address but the scan goes on,
                                // so a later DASH entry overwrites it; if no DASH entry has a key
                                // id, the last one wins and no license URL is set.
                                if(PROTOCOL.equalsIgnoreCase(tvPlayURL.getContainer())) {
                                    mStreamStatistics.mStreamType = tvPlayURL.getContainer();
                                    stream.setAddress(tvPlayURL.getUrl());
                                    stream.setEventId(mAsset.mediaID);
                                    stream.setChannelId(mAsset.channelId);
                                    if(!TextUtils.isEmpty(tvPlayURL.getEncKeyId())) {
                                        // The LICENSE_URL placeholders are filled with the
                                        // configured license base, the key id and the device id.
                                        stream.setLicenseUrl(LICENSE_URL
                                                .replace("{BASE_URL}", mBackdoorConfig.licenseUrl)
                                                .replace("{KEY_ID}", tvPlayURL.getEncKeyId())
                                                .replace("{DEVICE_ID}",
                                                        registerCoamResponse.getDeviceID()));
                                        break;
                                    }
                                }
                            }
                        }
                        return stream;
                    }
                });
    }
    private final String LICENSE_URL = "{BASE_URL}?keyID={KEY_ID}&deviceID={DEVICE_ID}";
    @Override
    public String getHarmonicUrlMatchingPatternOne() {
        return SharedPreferencesUtil.get().getHarmonicUrlMatchingPatternOne();
    }

    @Override
    public String getHarmonicUrlMatchingPatternSecond() {
        return SharedPreferencesUtil.get().getHarmonicUrlMatchingPatternSecond();
    }

    @Override
    public long getPauseLiveTvOffset() {
        return 0;
    }

    @Override
    public long getPauseLiveTvHarmonicOffset() {
        return 0;
    }

    @Override
    protected boolean isEnableServerSideTSTVPL() {
        return SharedPreferencesUtil.get().isEnableServerSideTSTVPL();
    }

    @Override
    public boolean isPlTvAvailable() {
        return false;
    }

    @Override
    public void updateStreamAsset(Object streamAsset) {

    }

    /**
     * Function to return the full starting url and end url for CUTV.
     *
     * @param cuTvUrl   current streaming url.
     * @return fullCuTvUrl complete url to be used by stream.
     */
    private String getStreamUrl(final String cuTvUrl) {

        // Start and end are read from the shared bookmark on every call, so they follow the
        // bookmark's current window.
        BaseBookMark baseBookmark =
                BookMarkUtils.getInstance(App.get()).getBookMark();

        Long startTime =  baseBookmark.getStartTime() ;
        Long endTime = baseBookmark.getEndTime();

        // Addresses containing either stored pattern are rebuilt as a path; all others get start
        // and end query parameters formatted by DateUtils.convertTime.
        if(cuTvUrl.contains(getHarmonicUrlMatchingPatternOne())
                || cuTvUrl.contains(getHarmonicUrlMatchingPatternSecond())){
                return createHarmonicUrlRequest(cuTvUrl, startTime, endTime);
        }

        final String fullCuTvUrl = addQuery(cuTvUrl, "start=" + DateUtils.convertTime(startTime)
                + "&end=" + DateUtils.convertTime(endTime));

        return fullCuTvUrl;
    }

    /**
     * Rewrites a Harmonic live url into a start-over url limited to the given time window.
     */
    private String createHarmonicUrlRequest(final String cuTvUrl, Long startTime, Long endTime) {

        // Both bounds are multiplied by 10,000 as BigInteger, so the product cannot overflow:
        // 1,000 becomes 10,000,000.
        BigInteger filterStartTime =
                BigInteger.valueOf(startTime).multiply(BigInteger.valueOf(10000L));
        BigInteger filterEndTime =
                BigInteger.valueOf(endTime).multiply(BigInteger.valueOf(10000L));
        Uri uri = Uri.parse(cuTvUrl);
        String scheme = uri.getScheme();
        String host = uri.getAuthority();
        List<String> paths = uri.getPathSegments();
        Uri.Builder harmonicUrl = new Uri.Builder();

        harmonicUrl.scheme(scheme)
                .encodedAuthority(host);
        // Segments are copied in order. The Live test runs first, so any segment containing Live
        // is replaced whole by StartOver.
        for (String path : paths) {
            if (path.contains("Live")) {
                harmonicUrl.appendEncodedPath("StartOver");
            } else if (path.contains("channel")) {

                // The character class splits on '(', '|' or ')': channel(news) gives channel and
                // news, rebuilt as channel(name=news,startTime=…,endTime=…). The segment must
                // carry a bracketed name, since index 1 is read.
                String[] pathSegment = path.split("[\\(||\\)]");
                harmonicUrl.appendEncodedPath(
                        pathSegment[0].concat("(name=")
                                .concat(pathSegment[1]).concat(",")
                                .concat("startTime=")
                                .concat(filterStartTime.toString())
                                .concat(",")
                                .concat("endTime=")
                                .concat(filterEndTime.toString())
                                .concat(")"));
            } else {
                // Other segments are appended unchanged as already-encoded text.
                harmonicUrl.appendEncodedPath(path);
            }
        }

        return harmonicUrl.build().toString();
    }

}
