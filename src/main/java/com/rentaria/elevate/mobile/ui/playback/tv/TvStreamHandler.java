/*
 * Resolves the stream address and DRM license URL for a live channel or event described by a
 * UserMediaInfo. buildRequest chooses the pause-live-TV request when both the server-side setting
 * and the asset allow it, and the plain channel URL request otherwise. It zips that request with
 * the stored device registration, so the license URL can carry the device ID. The other overrides
 * give the base StreamHandler the asset's channel id and values read from shared preferences.
 */
package com.rentaria.elevate.mobile.ui.playback.tv;

import android.text.TextUtils;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.analytics.StreamStatistics;
import com.rentaria.elevate.mobile.commons.TVChannelURLResponse;
import com.rentaria.elevate.mobile.commons.entities.TVPlayURL;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.DeviceManagementInteractor;
import com.rentaria.elevate.mobile.ui.login.model.BackdoorConfig;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.caldelio.player.player.Stream;
import com.caldelio.player.player.base.StreamHandler;

import javax.inject.Inject;

import rx.Observable;

public class TvStreamHandler extends StreamHandler {

    /**
     * buildRequest fills the placeholders with String.replace; base B, key K and device D give
     * B?keyID=K&deviceID=D.
     */
    private final String LICENSE_URL = "{BASE_URL}?keyID={KEY_ID}&deviceID={DEVICE_ID}";

    /**
     * Only play URLs whose container matches this value, ignoring case, are used.
     */
    private static final String PROTOCOL = "DASH";
    /**
     * updateStreamAsset replaces this asset, and later buildRequest calls read the new one.
     */
    private UserMediaInfo mAsset;

    @Inject
    ChannelManagementInteractor mInteractor;
    @Inject
    DeviceManagementInteractor mDeviceManagementInteractor;
    @Inject
    BackdoorConfig mBackdoorConfig;
    @Inject
    StreamStatistics mStreamStatistics;

    public TvStreamHandler(ResultListener listener, UserMediaInfo info) {
        super(App.get(), listener);
        App.get().getAppComponent().inject(this);
        this.mAsset = info;
    }

    @Override
    public String getId() {
        return mAsset.channelId;
    }

    @Override
    public boolean isPlTvAvailable() {
        return mAsset.isPauseLiveTvAvailable();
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
        return SharedPreferencesUtil.get().getPauseLiveTvHarmonicOffset();
    }

    @Override
    public long getPauseLiveTvOffset() {
        return SharedPreferencesUtil.get().getPauseLiveTvOffset();
    }

    @Override
    protected boolean isEnableServerSideTSTVPL() {
        return SharedPreferencesUtil.get().isEnableServerSideTSTVPL();
    }

    @Override
    public Observable<Stream> buildRequest() {

        Observable<TVChannelURLResponse> obsveable;
        // The PLTV request is keyed by the event's mediaID, while the fallback request is keyed by
        // channelId.
        if (isEnableServerSideTSTVPL() && isPlTvAvailable()) {
            obsveable = mInteractor.getTVPlaybackURL("PLTV", mAsset.mediaID, null, null, null, null, null);
        } else {
            obsveable = mInteractor.getTVChannelURL(mAsset.channelId, null, null, null, null, null, null);
        }

        // zip pairs the registration response with the URL response and emits once both have
        // emitted; an error from either source ends the combined observable.
        return Observable.zip(
                mDeviceManagementInteractor.restoreRegisterCoamResponse(),
                obsveable,
                (registerResponse, response) -> {
                    Stream stream = new Stream();
                    // A null URL list yields an empty Stream rather than an error.
                    if (response.getPlayURLs() == null) {
                        return stream;
                    }
                    for (TVPlayURL url : response.getPlayURLs()) {
                        if (TvStreamHandler.PROTOCOL.equalsIgnoreCase(url.getContainer())) {

                            // These fields are rewritten for every DASH entry seen. If no DASH
                            // entry has a key id, the Stream keeps the last DASH address and gets
                            // no license URL. With no DASH entry at all, it stays empty.
                            mStreamStatistics.mStreamType = url.getContainer();
                            stream.setAddress(url.getUrl());
                            stream.setSysTime(response.getSysTime());

                            stream.setEventStartTime(mAsset.startDateTime);
                            stream.setEventEndTime(mAsset.endDateTime);
                            stream.setEventId(mAsset.mediaID);
                            stream.setChannelId(mAsset.channelId);

                            // Stop at the first DASH URL that carries a key id; otherwise keep looking
                            if (!TextUtils.isEmpty(url.getEncKeyId())) {
                                String licenseUrl = LICENSE_URL
                                    .replace("{BASE_URL}", mBackdoorConfig.licenseUrl)
                                    .replace("{KEY_ID}", url.getEncKeyId())
                                    .replace("{DEVICE_ID}", registerResponse.getDeviceID());
                                stream.setLicenseUrl(licenseUrl);
                                break;
                            }
                        }
                    }
                    return stream;
                });
    }

    @Override
    public void updateStreamAsset(Object streamAsset) {
        // The cast throws ClassCastException for any argument that is not a UserMediaInfo.
        mAsset = (UserMediaInfo) streamAsset;
    }
}
