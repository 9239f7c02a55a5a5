package com.caldelio.player.player.base;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.caldelio.player.logging.LOG;
import com.caldelio.player.player.DateUtils;
import com.caldelio.player.player.Stream;
import com.caldelio.player.player.base.bookmark.BaseBookMark;
import com.caldelio.player.player.base.bookmark.BookMarkUtils;

import java.math.BigInteger;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Resolves the stream of one asset for a {@link BasePlayerPresenter}: subclasses build the backend
 * request ({@link #buildRequest()}), this class runs it off the main thread and hands the result to
 * the {@link ResultListener} on the main thread. The default request and URL are those of live TV;
 * catch-up, restart, recordings and VOD override them. The last result is kept, so subclasses may
 * reuse a recent streaming URL until {@link #invalidate()}.
 */
public abstract class StreamHandler {

    private final Context mContext;
    protected final ResultListener listener;
    protected Subscription mSubscription;

    protected String streamingUrl;
    /** When the last result arrived, 0 before any. */
    protected long resultTimestamp;
    protected String eventId;
    protected String channelId;
    protected long eventStartTime;

    /** Where the next stream opens; {@link PlayerAdapter#OFFSET_NOT_DEFINED} for its default (live) position. */
    protected long positionMillis = PlayerAdapter.OFFSET_NOT_DEFINED;
    protected int audioIndex;
    protected boolean pauseAfterOpen;

    public StreamHandler(Context context, ResultListener listener) {
        mContext = context;
        this.listener = listener;
    }

    /**
     * Requests the stream and reports it ready to play. The offset passed on is the server time
     * into the event: a sysTime of 1,000,600 with an event start of 1,000,000 gives 600.
     */
    protected void requestStream() {
        LOG.d("Request new streaming url for " + getId());
        dispose();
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
                        listener.onError();
                    }

                    @Override
                    public void onNext(Stream stream) {
                        keepResult(stream);
                        // With server-side time shift the adapter resumes from the stored
                        // time-shift bookmark, which it reads only when given a position.
                        long position = isEnableServerSideTSTVPL() && positionMillis == PlayerAdapter.OFFSET_NOT_DEFINED
                                ? 0 : positionMillis;
                        listener.onReadyToPlay(getStreamingUrl(streamingUrl), channelId, eventId,
                                stream.getLicenseUrl(), position, audioIndex, pauseAfterOpen,
                                stream.getSysTime() - stream.getEventStartTime(), eventStartTime,
                                isEnableServerSideTSTVPL());
                    }
                });
    }

    /**
     * Switches to another asset on the same screen: its streaming URL goes to
     * {@link ResultListener#onStreamUrlUpdate(String)}, so the player keeps running.
     */
    public void updateStream(Object asset) {
        updateStreamAsset(asset);
        dispose();
        mSubscription = buildRequest()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Stream>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable error) {
                        LOG.e("Error while updating the stream", error);
                        listener.onError();
                    }

                    @Override
                    public void onNext(Stream stream) {
                        keepResult(stream);
                        listener.onStreamUrlUpdate(getStreamingUrl(streamingUrl));
                    }
                });
    }

    private void keepResult(Stream stream) {
        LOG.d("New streaming url received: " + stream.getAddress());
        updateResultMillis();
        streamingUrl = stream.getAddress();
        eventId = stream.getEventId();
        channelId = stream.getChannelId();
        eventStartTime = stream.getEventStartTime();
    }

    /**
     * Sets how the next stream opens.
     *
     * @param positionMillis  the position to open at, -1 for the default (live) position
     * @param audioIndex      the audio track index
     * @param pauseAfterOpen  whether the stream opens paused
     */
    public void updateConfig(long positionMillis, int audioIndex, boolean pauseAfterOpen) {
        this.positionMillis = positionMillis;
        this.audioIndex = audioIndex;
        this.pauseAfterOpen = pauseAfterOpen;
    }

    /**
     * Stamps the last result with the current time.
     */
    public void updateResultMillis() {
        resultTimestamp = System.currentTimeMillis();
    }

    /**
     * Cancels a running request; its result is not delivered.
     */
    public void dispose() {
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }

    /**
     * Cancels a running request and forgets the last result, so the next request asks the backend.
     */
    public void invalidate() {
        dispose();
        streamingUrl = null;
        resultTimestamp = 0;
    }

    /**
     * The URL to play for a streaming URL. For live TV paused with client-side time shift, the
     * URL is moved back to the pause point of the {@link PLTVBookMark}, less the pause live TV
     * offset; otherwise it is played as given.
     */
    protected String getStreamingUrl(String streamingUrl) {
        BaseBookMark bookMark = BookMarkUtils.getInstance(mContext).getBookMark();
        if (!isPlTvAvailable() || isEnableServerSideTSTVPL() || !(bookMark instanceof PLTVBookMark)
                || !((PLTVBookMark) bookMark).isBookMarkExist()) {
            return streamingUrl;
        }
        long pausePoint = bookMark.getPauseCurrentTimeTimestampPoint();
        if (matches(streamingUrl, getHarmonicUrlMatchingPatternOne())
                || matches(streamingUrl, getHarmonicUrlMatchingPatternSecond())) {
            return createHarmonicStartOverUrl(streamingUrl, pausePoint);
        }
        return addQuery(streamingUrl, "start=" + DateUtils.convertTime(pausePoint - getPauseLiveTvOffset()));
    }

    /** Adds the parameters to the URL's query, after any query it already has. */
    protected static String addQuery(String url, String parameters) {
        return url + (url.contains("?") ? "&" : "?") + parameters;
    }

    private static boolean matches(String url, String pattern) {
        return !TextUtils.isEmpty(pattern) && url.contains(pattern);
    }

    /**
     * Rewrites a Harmonic live URL into its start-over form: the "Live" segment becomes
     * "StartOver" and "channel(x)" becomes "channel(name=x,startTime=T)", T in units of 100 ns
     * less the Harmonic offset, which is in those units too.
     */
    private String createHarmonicStartOverUrl(String url, long startMillis) {
        BigInteger startTime = BigInteger.valueOf(startMillis).multiply(BigInteger.valueOf(10000L))
                .subtract(BigInteger.valueOf(getPauseLiveTvHarmonicOffset()));
        Uri uri = Uri.parse(url);
        Uri.Builder builder = new Uri.Builder().scheme(uri.getScheme()).encodedAuthority(uri.getAuthority());
        for (String segment : uri.getPathSegments()) {
            int open = segment.indexOf('(');
            if (segment.contains("Live")) {
                builder.appendEncodedPath("StartOver");
            } else if (segment.contains("channel") && open > 0 && segment.endsWith(")")) {
                builder.appendEncodedPath(segment.substring(0, open) + "(name=" + segment.substring(open + 1, segment.length() - 1)
                        + ",startTime=" + startTime + ")");
            } else {
                builder.appendEncodedPath(segment);
            }
        }
        return builder.build().toString();
    }

    /**
     * @return the id of the asset, for logging.
     */
    public abstract String getId();

    public abstract boolean isPlTvAvailable();

    public abstract String getHarmonicUrlMatchingPatternOne();

    public abstract String getHarmonicUrlMatchingPatternSecond();

    /**
     * How far before the pause point a time-shifted Harmonic stream starts, in units of 100 ns.
     */
    public abstract long getPauseLiveTvHarmonicOffset();

    /**
     * How far before the pause point a time-shifted stream starts, in milliseconds.
     */
    public abstract long getPauseLiveTvOffset();

    protected abstract boolean isEnableServerSideTSTVPL();

    /**
     * The backend request for the asset's stream.
     */
    public abstract Observable<Stream> buildRequest();

    /**
     * Takes the asset that the next requests are for.
     */
    public abstract void updateStreamAsset(Object streamAsset);

    /**
     * Receives the result of a stream request on the main thread.
     */
    public interface ResultListener {

        /**
         * @param url            the URL to play
         * @param channelId      the channel of the stream
         * @param eventId        the event (media) of the stream
         * @param licenseUrl     the licence URL, null for clear streams
         * @param positionMillis where to open, -1 for the default position
         * @param audioIndex     the audio track index
         * @param pauseAfterOpen whether to open paused
         * @param offsetMillis   server time into the event
         * @param eventStartTime start of the event, epoch milliseconds
         * @param serverSideTimeShift whether the backend handles the time shift
         */
        void onReadyToPlay(String url, String channelId, String eventId, String licenseUrl, long positionMillis,
                           int audioIndex, boolean pauseAfterOpen, long offsetMillis, long eventStartTime,
                           boolean serverSideTimeShift);

        void onError();

        /** A new URL for the stream that is playing. */
        void onStreamUrlUpdate(String streamUrl);
    }
}
