package com.rentaria.elevate.mobile.analytics;

import com.caldelio.player.logging.LOG;
import com.rentaria.elevate.mobile.api.AnalyticsService;
import com.rentaria.elevate.mobile.authentication.AerUrlInterceptor;
import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.commons.entities.UserProperties;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.ResponseBody;
import rx.schedulers.Schedulers;

/**
 * Posts the app's metrics to AER through AnalyticsService, each as one JSON object with the event
 * code, the time and the device id. Posting is fire and forget: it runs on an io thread and a
 * failure is only logged.
 * <p>
 * The media metrics take the event code, the media item, the position in ms (0 when not known),
 * the stream statistics (null when they do not apply to the event) and the player error code of
 * a failure (0 otherwise).
 */
@Singleton
public class AnalyticsDataManager {

    private static final String CONTENT_LIVE_TV = "LIVETV";
    private static final String CONTENT_CATCH_UP_TV = "CUTV";
    private static final String CONTENT_RESTART_TV = "RESTARTTV";

    private final AnalyticsService mService;
    private final String mDeviceId;
    private final UserSessionData mUserSession;
    private final AerUrlInterceptor mAerInterceptor;

    @Inject
    public AnalyticsDataManager(AnalyticsService service, UUID deviceId, UserSessionData userSession,
                                AerUrlInterceptor aerInterceptor) {
        mService = service;
        mDeviceId = deviceId.toString();
        mUserSession = userSession;
        mAerInterceptor = aerInterceptor;
    }

    /**
     * @param event a MetricOpsEvent code
     */
    public void postOpsMetric(String event) {
        post(new MetricOpsEvent(event, System.currentTimeMillis(), mDeviceId));
    }

    public void postLiveTVMetric(String event, UserMediaInfo media, long position, StreamStatistics statistics, int errorCode) {
        post(new MetricLiveTvEvent(event, System.currentTimeMillis(), mDeviceId, CONTENT_LIVE_TV, media, position, statistics, errorCode));
    }

    public void postCatchUpTVMetric(String event, UserMediaInfo media, long position, StreamStatistics statistics, int errorCode) {
        post(new MetricLiveTvEvent(event, System.currentTimeMillis(), mDeviceId, CONTENT_CATCH_UP_TV, media, position, statistics, errorCode));
    }

    public void postRestartTVMetric(String event, UserMediaInfo media, long position, StreamStatistics statistics, int errorCode) {
        post(new MetricLiveTvEvent(event, System.currentTimeMillis(), mDeviceId, CONTENT_RESTART_TV, media, position, statistics, errorCode));
    }

    public void postVodMetric(String event, UserMediaInfo media, long position, StreamStatistics statistics, int errorCode) {
        post(new MetricVodEvent(event, System.currentTimeMillis(), mDeviceId, media, position, statistics, errorCode));
    }

    public void postDvrMetric(String event, UserMediaInfo media, long position, StreamStatistics statistics, int errorCode) {
        post(new MetricDvrEvent(event, System.currentTimeMillis(), mDeviceId, media, position, statistics, errorCode));
    }

    /**
     * @param contentType a MetricAdInsertEvent content type
     * @param event       the ad event code from the player, e.g. "ADW" for watched
     */
    public void postAdInsertMetric(String contentType, String event, String adId) {
        post(new MetricAdInsertEvent(event, System.currentTimeMillis(), mDeviceId, contentType, adId));
    }

    /**
     * The metrics copy the statistics when they are built, so a caller may reset them right after
     * posting.
     */
    private void post(Object metric) {
        // The endpoint comes with the user properties of the login; before it there is nowhere to
        // post to.
        UserProperties properties = mUserSession.getUserProperties();
        if (properties == null || properties.getAerEndPoint() == null) {
            LOG.d("No analytics endpoint yet, metric dropped");
            return;
        }
        mAerInterceptor.setAerEndpoint(properties.getAerEndPoint());
        mService.postMetric(metric)
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<ResponseBody>(null) {
                    @Override
                    public void onNext(ResponseBody body) {
                        super.onNext(body);
                        body.close();
                    }
                });
    }
}
