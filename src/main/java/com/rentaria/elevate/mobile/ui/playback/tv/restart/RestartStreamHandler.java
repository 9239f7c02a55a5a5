/*
 * Obtains the playable restart-TV URL and license URL for one UserMediaInfo and hands them to the
 * inherited ResultListener. requestStream replays the last URL if it is still fresh. Otherwise it
 * runs buildRequest on an io thread. That request zips the stored device registration with a
 * channel-URL or playback-URL lookup and picks a DASH entry. Before the URL is reported,
 * getStreamingUrl either passes it through, when the server-side preference is on, or rewrites it
 * to start at the bookmark start time plus the watched time. Dependencies are injected in the
 * constructor through the app component.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.restart;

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
import com.caldelio.player.player.base.bookmark.BookMarkUtils;
import com.caldelio.player.player.base.bookmark.RestartTvBookMark;

import java.math.BigInteger;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class RestartStreamHandler extends StreamHandler {

    /**
     * These fields are package-private so the members injector in this package can assign them.
     */
    @Inject
    BackdoorConfig mBackdoorConfig;

    @Inject
    ChannelManagementInteractor mInteractor;

    @Inject
    DeviceManagementInteractor mDeviceManagementInteractor;

    @Inject
    StreamStatistics mStreamStatistics;

    /**
     * buildRequest fills the three placeholders: the configured license base URL, the entry's key
     * ID and the registered device ID.
     */
    private final String LICENSE_URL = "{BASE_URL}?keyID={KEY_ID}&deviceID={DEVICE_ID}";

    private final static long NANO_SECONDS = 10_000_000L;

    private final UserMediaInfo mAsset;
    /**
     * Matched against each play URL's container without regard to case.
     */
    private static final String PROTOCOL = "DASH";

    public RestartStreamHandler(ResultListener listener, UserMediaInfo mediaInfo) {
        super(App.get(), listener);

        // Injection must happen before any request, because buildRequest uses every injected
        // field.
        App.get().getAppComponent().inject(this);

        mAsset = mediaInfo;
    }

    @Override
    protected void requestStream() {
        // A streaming url received within the last 4 minutes is reused
        if (!TextUtils.isEmpty(streamingUrl) && resultTimestamp + 240000L > System.currentTimeMillis()) {
            LOG.d("SOTV: Reuse event " + eventId + "\n" + "streaming url: " + streamingUrl);
            // The reuse path passes a null license URL and an event watch time of 0, unlike a
            // fresh response.
            listener.onReadyToPlay(getStreamingUrl(streamingUrl), channelId, eventId, null, 0L, audioIndex, false, 0, eventStartTime, isEnableServerSideTSTVPL());
        } else {
            LOG.d("SOTV: Request new streaming url");
            // The request runs on an io thread, and the observer callbacks arrive on the main
            // thread. The subscription is kept in mSubscription.
            mSubscription = buildRequest().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Stream>() {
                        @Override
                        public void onCompleted() {
                            // N/A.
                        }

                        @Override
                        public void onError(Throwable e) {
                            LOG.e("Error while requesting new stream", e);
                            // The listener receives only onError, with no throwable.
                            listener.onError();
                        }

                        @Override
                        public void onNext(Stream stream) {
                            LOG.d("New event " + eventId + " streaming url received: " + stream.getAddress());
                            updateResultMillis();
                            // These values are stored so that a later requestStream call within
                            // the reuse window can replay them.
                            streamingUrl = stream.getAddress();
                            eventId = stream.getEventId();
                            channelId = stream.getChannelId();
                            eventStartTime = stream.getEventStartTime();
                            // The server clock minus the event start. For example, a system time
                            // of 10:45 and a start of 10:00 give 2,700,000 ms.
                            long eventWatchTime = stream.getSysTime() - stream.getEventStartTime();
                            listener.onReadyToPlay(getStreamingUrl(streamingUrl), channelId, eventId, stream.getLicenseUrl(), 0L,
                                    audioIndex, false, eventWatchTime, eventStartTime, isEnableServerSideTSTVPL());
                        }
                    });
        }
    }

    @Override
    protected String getStreamingUrl(String streamingUrl) {
        // With server-side playback enabled, the URL is used as received, and no start time is
        // added.
        if(isEnableServerSideTSTVPL()) {
            return streamingUrl;
        }
        return getStreamUrl(streamingUrl);
    }

    @Override
    public String getId() {
        return mAsset.channelId;
    }

    @Override
    public void updateStreamAsset(Object mediaInfo) {
    }

    @Override
    public Observable<Stream> buildRequest() {
        Observable<TVChannelURLResponse> tvChannelURL;
        if(isEnableServerSideTSTVPL()) {
            // Server-side mode asks for a playback URL by media ID. Otherwise a channel URL is
            // requested by channel ID.
            tvChannelURL = mInteractor.getTVPlaybackURL("SOTV", mAsset.mediaID, null, null, null, null, null);
        } else {
            tvChannelURL = mInteractor.getTVChannelURL(mAsset.channelId, null, null, null, null, null, null);
        }
        // zip waits for both sources and combines each pair into one Stream.
        return Observable.zip(mDeviceManagementInteractor.restoreRegisterCoamResponse(), tvChannelURL,
                new Func2<RegisterCoamResponse, TVChannelURLResponse, Stream>() {
                    @Override
                    public Stream call(RegisterCoamResponse coamResponse, TVChannelURLResponse
                            tvChannelURLResponse) {
                            Stream stream = new Stream();
                            // If the response has no play URLs, or none of them is DASH, the
                            // returned Stream has no address set.
                            if (tvChannelURLResponse.getPlayURLs() != null) {
                                for (TVPlayURL playURL : tvChannelURLResponse.getPlayURLs()) {
                                    if (PROTOCOL.equalsIgnoreCase(playURL.getContainer())) {
                                        mStreamStatistics.mStreamType = playURL.getContainer();
                                        stream.setAddress(playURL.getUrl());
                                        stream.setEventId(mAsset.mediaID);
                                        stream.setChannelId(mAsset.channelId);
                                        if (!TextUtils.isEmpty(playURL.getEncKeyId())) {
                                            String licenseUrl = LICENSE_URL
                                                    .replace("{BASE_URL}", mBackdoorConfig.licenseUrl)
                                                    .replace("{KEY_ID}", playURL.getEncKeyId())
                                                    .replace("{DEVICE_ID}", coamResponse.getDeviceID());
                                            stream.setLicenseUrl(licenseUrl);
                                            // The loop exits only once a license is built. A DASH
                                            // entry without a key ID is therefore overwritten by
                                            // any later DASH entry.
                                            break;
                                        }
                                    }
                                }
                            }
                            return stream;
                    }
                });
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
    public long getPauseLiveTvOffset() {
        // Restart mode applies no pause-live offset for either URL style.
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

    private String getStreamUrl(String streamingUrl) {
        final RestartTvBookMark restartTvBookMark = (RestartTvBookMark) BookMarkUtils.getInstance(App.get()).getBookMark();
        long restartAssetWatchTime = restartTvBookMark.getStartTime();
        long elapsedWatchTimeMillis = restartTvBookMark.getWatchedTime();
        // The resume point is the program start time plus the watched time. For example, a start
        // time of 20:00:00 with 600,000 ms watched resumes at 20:10:00.
        final long restartAssetApproxRequestTime = restartAssetWatchTime + elapsedWatchTimeMillis;
        // A URL that contains either pattern stored in shared preferences is rewritten in path
        // form. Any other URL gets a start query.
        if (streamingUrl.contains(getHarmonicUrlMatchingPatternOne()) || streamingUrl.contains(getHarmonicUrlMatchingPatternSecond())) {
            //Harmonic
            return createHarmonicUrlRequest(streamingUrl, restartAssetApproxRequestTime);
        } else {
            // The start time is appended as a query parameter, so any query already on streamingUrl
            // is kept ahead of it.
            return addQuery(streamingUrl, "start=" + DateUtils.convertTime(restartAssetApproxRequestTime));
        }
    }

    private String createHarmonicUrlRequest(String streamingUrl, long resumeTime) {
        // Milliseconds to 100-nanosecond units
        BigInteger nanoResumeTimeStamp = BigInteger.valueOf(resumeTime).multiply(BigInteger.valueOf(10000L));
        // Only the scheme, authority and path segments are copied into the new URL, so any query
        // or fragment on the original URL is dropped.
        Uri spclUri = Uri.parse(streamingUrl);
        String schema = spclUri.getScheme();
        String authority = spclUri.getAuthority();
        List<String> path = spclUri.getPathSegments();
        Uri.Builder spclUrlBuilder = new Uri.Builder();
        spclUrlBuilder.scheme(schema).encodedAuthority(authority);
        for (String children : path) {
            // Any segment that contains "Live" is replaced as a whole by "StartOver".
            if (children.contains("Live")) {
                spclUrlBuilder.appendEncodedPath("StartOver");
            } else if (children.contains("channel")) {
                // The split is on '(', ')' and '|', so a segment like "channel(news)" with a
                // resume time of 1000 ms becomes "channel(name=news,startTime=10000000)". The
                // segment must contain a parenthesised part, or reading str[1] throws
                // ArrayIndexOutOfBoundsException.
                String[] str = children.split("[\\(||\\)]");
                spclUrlBuilder.appendEncodedPath(str[0].concat("(name=").concat(str[1]).concat(",startTime=").concat(nanoResumeTimeStamp.toString()).concat(")"));
            } else {
                spclUrlBuilder.appendEncodedPath(children);
            }
        }
        return spclUrlBuilder.build().toString();
    }
}
