/*
 * Signs a user in and out against the auth service, and loads the per-account properties and
 * settings that the rest of the app later reads from preferences. login sends the credentials with
 * a client label and the injected device id, and records the account ids on the shared session. It
 * then joins a database clear, the login response, the property request and the settings request
 * into one session through SessionDataMapper. While mapping its response, the property request
 * writes into the injected BackdoorConfig, the shared preferences, RatingUtils and a ThemeConfig.
 * relogin repeats only the credential request and stores when the next refresh is due. logout ends
 * by clearing saved preferences, the session and the stored credentials, whether or not the server
 * call succeeds.
 */
package com.rentaria.elevate.mobile.mvp.interactor;

import android.os.Build;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.api.AuthService;
import com.rentaria.elevate.mobile.api.UserManagementService;
import com.rentaria.elevate.mobile.authentication.AccountAuthenticator;
import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.commons.BaseResponse;
import com.rentaria.elevate.mobile.commons.LoginResponse;
import com.rentaria.elevate.mobile.commons.UserPropertiesResponse;
import com.rentaria.elevate.mobile.commons.UserSettingsResponse;
import com.rentaria.elevate.mobile.commons.entities.AdvanceTvUser;
import com.rentaria.elevate.mobile.commons.entities.HarmonicUrlMatching;
import com.rentaria.elevate.mobile.commons.entities.PauseLiveTVBuffer;
import com.caldelio.player.logging.LOG;
import com.rentaria.elevate.mobile.ui.login.model.BackdoorConfig;
import com.rentaria.elevate.mobile.utils.RatingUtils;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.rentaria.elevate.mobile.utils.ThemeConfig;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func4;

/**
 * Scoped as a singleton, so within its component every caller works on the same injected session
 * and config objects.
 */
@Singleton
public class UserAuthInteractor extends BaseInteractor {
    private final AuthService authService;
    private final UserManagementService userManagementService;
    private final AccountAuthenticator mAuthenticator;
    /**
     * The session object that login fills and returns, relogin updates with a refresh time, and
     * logout clears.
     */
    private final UserSessionData userSession;
    /**
     * Sent as a string with every login and relogin request.
     */
    private final UUID deviceID;
    /**
     * Its fields are overwritten in place with server URLs each time user properties arrive, and
     * the object is then persisted.
     */
    private final BackdoorConfig backdoorConfig;

    @Inject
    public UserAuthInteractor(AuthService authService, UserManagementService userManagementService, UserSessionData userSession,
                              AccountAuthenticator authenticator, BackdoorConfig backdoorConfig, UUID deviceID) {
        this.authService = authService;
        this.userManagementService = userManagementService;
        this.userSession = userSession;
        this.mAuthenticator = authenticator;
        this.deviceID = deviceID;
        this.backdoorConfig = backdoorConfig;
    }

    /**
     * Emits the filled session once the login call, database clear, property load and settings
     * load have each emitted. On an error from the chain it wipes saved data, the session and the
     * credentials.
     */
    public Observable<UserSessionData> login(final String username, final String password) {
        // The third argument labels the client as "Android" followed by the OS release string.
        return authService.login(username, password, "Android " + Build.VERSION.RELEASE, deviceID.toString())
                .compose(transformRequestAndMapError(0, 100))
                .flatMap(new Func1<LoginResponse, Observable<UserSessionData>>() {
                    @Override
                    public Observable<UserSessionData> call(LoginResponse loginResponse) {
                        // The ids go onto the session before the property and settings observables
                        // are built. If a later step fails, they stay set until doOnError clears
                        // the session.
                        userSession.setAccountId(loginResponse.getAccount_extid());
                        userSession.setServiceDomainId(loginResponse.getService_domain_extid());
                        // combineLatest waits until each of the four sources has emitted once, and
                        // re-runs the mapper on any later emission. A failing settings request
                        // never ends the login, because getUserSettings falls back to a default
                        // user. A failing property load or database clear does end it with an
                        // error.
                        return Observable.combineLatest(App.get().getDbHelper().clearDb(), Observable.just(loginResponse),
                                getUserProperties(), getUserSettings(), new SessionDataMapper());
                    }
                })
                .doOnNext(new Action1<UserSessionData>() {
                    @Override
                    public void call(UserSessionData userSessionData) {
                        // Credentials are stored only after a session has been built, and again on
                        // every further emission of the combined stream.
                        mAuthenticator.saveAccount(username, password);
                    }
                })
                .doOnError(e -> {
                    // doOnError only runs side effects, so the error still reaches the subscriber,
                    // which must handle it too.
                    LOG.e(e, "Login failed!");
                    // Clearing preferences here also drops whatever a partly finished property
                    // load had already saved.
                    SharedPreferencesUtil.get().clearSavedData();
                    userSession.clear();
                    mAuthenticator.clearCredentials();
                });
    }

    /**
     * Emits the result of clearing the stored credentials; the server response itself is never
     * examined.
     */
    public Observable<Boolean> logout() {
        return authService.logout()
                .onErrorReturn(new Func1<Throwable, BaseResponse>() {
                    @Override
                    public BaseResponse call(Throwable throwable) {
                        return new BaseResponse(); //the logout is ok in any case
                    }
                })
                .map(new Func1<BaseResponse, Boolean>() {
                    @Override
                    public Boolean call(BaseResponse baseResponse) {
                        SharedPreferencesUtil.get().clearSavedData();
                        userSession.clear();
                        return mAuthenticator.clearCredentials();
                    }
                });
    }

    /**
     * Requests a fixed list of property keys and persists the values while mapping the raw
     * response. The map sits before transformRequestAndMapError, so these writes act on the
     * untransformed response and do not happen when the request fails.
     */
    private Observable<UserPropertiesResponse> getUserProperties() {
        // The server returns only these keys. A new property needs an entry here as well as a
        // getter on the parsed user properties. The branding keys are spelt for the kind of
        // device: anp for phones, ant for tablets.
        final String brand = App.get().getResources().getBoolean(R.bool.is_tablet)
                ? "rentaria.elevate.ott.ux.ant." : "rentaria.elevate.ott.ux.anp.";
        // Twenty fixed keys plus five branding keys, twenty-five in all, are sent in one request.
        final List<String> properties = Arrays.asList(
                "rentaria.tc.entitlements.mobepg",
                "rentaria.elevate.ott.ux.homescreenLTVFolder",
                "rentaria.elevate.ott.skaletor.url",
                "rentaria.elevate.ott.ndvr.url",
                "rentaria.elevate.ott.drm.licenseAcquisition",
                "rentaria.elevate.ott.pauseLiveTVBuffer",
                "rentaria.elevate.ott.entitlement.readInterval",
                "rentaria.elevate.ott.entitlement.maxReadInterval",
                "rentaria.elevate.ott.LiveOffset",
                "rentaria.elevate.ott.PLTVLiveOffset",
                "rentaria.elevate.ott.PLTVHarmonicLiveOffset",
                "rentaria.elevate.ott.enableServerSideTSTVPlayURL",
                "rentaria.elevate.ott.MaxEPGHistoryMinutes",
                "rentaria.elevate.ott.MaxEPGFutureMinutes",
                "rentaria.elevate.ott.restartPauseTime",
                "rentaria.elevate.ott.harmonicUrlMatchingPattern",
                "rentaria.elevate.ott.ux.parcon_group",
                "rentaria.elevate.ott.ux.operatorContact",
                "rentaria.elevate.ott.muss.url",
                "rentaria.elevate.ott.aer.endpoint",
                brand + "brandHeaderColor",
                brand + "brandHighlightColor",
                brand + "brandBackgroundColor",
                brand + "brandBackgroundPosterURL",
                brand + "brandCompanyLogoURL");
        return userManagementService.getUserProperties(properties)
                .map(userPropertiesResponse -> {
                    // The four URLs are assigned directly, so whatever the getters return replaces
                    // the current values before the whole config is saved.
                    backdoorConfig.skaletorUrl = userPropertiesResponse.getUserProperties().getSkaletorUrl();
                    backdoorConfig.licenseUrl = userPropertiesResponse.getUserProperties().getLicenseUrl();
                    backdoorConfig.ndvrUrl = userPropertiesResponse.getUserProperties().getNdvrUrl();
                    backdoorConfig.mussUrl = userPropertiesResponse.getUserProperties().getMussUrl();
                    SharedPreferencesUtil.get().saveBackdoorConfig(backdoorConfig);
                    PauseLiveTVBuffer pauseLiveTVBuffer = userPropertiesResponse.getUserProperties().getPauseLiveTVBuffer();
                    // A missing buffer is stored as -1 rather than skipped, so a value left from
                    // an earlier login is overwritten.
                    if(pauseLiveTVBuffer != null) {
                        SharedPreferencesUtil.get().savePauseLiveTvBuffer(pauseLiveTVBuffer.getMinutes());
                    } else {
                        SharedPreferencesUtil.get().savePauseLiveTvBuffer(-1);
                    }
                    SharedPreferencesUtil.get().saveReadAvailableProductsInterval(userPropertiesResponse.getUserProperties().getReadInterval());
                    SharedPreferencesUtil.get().saveReadAvailableProductsMaxInterval(userPropertiesResponse.getUserProperties().getMaxReadInterval());
                    SharedPreferencesUtil.get().saveLiveTvOffset(userPropertiesResponse.getUserProperties().getLiveOffset());
                    SharedPreferencesUtil.get().savePauseLiveTvOffset(userPropertiesResponse.getUserProperties().getPlTvLiveOffset());
                    SharedPreferencesUtil.get().savePauseLiveTvHarmonicOffset(userPropertiesResponse.getUserProperties().getPlTvHarmonicLiveOffset());
                    if (userPropertiesResponse.getUserProperties().getRestartPauseTime() != null) {
                        // The restart pause time arrives in seconds and is stored in milliseconds,
                        // so 90 seconds becomes 90000. When it is absent, 0 is stored.
                        SharedPreferencesUtil.get().saveRestartTvPausedTimeInMills(userPropertiesResponse.getUserProperties().getRestartPauseTime().getSeconds() * 1000);
                    } else {
                        SharedPreferencesUtil.get().saveRestartTvPausedTimeInMills(0L);
                    }
                    SharedPreferencesUtil.get().saveEnableServerSideTSTVPL(userPropertiesResponse.getUserProperties().isEnableServerSideTSTVPlayURL());
                    SharedPreferencesUtil.get().saveMaxEPGHistoryMinutes(userPropertiesResponse.getUserProperties().getMaxEPGHistoryMinutes());
                    SharedPreferencesUtil.get().saveMaxEPGFutureMinutes(userPropertiesResponse.getUserProperties().getMaxEPGFutureMinutes());
                    HarmonicUrlMatching harmonicUrlMatchingPattern = userPropertiesResponse.getUserProperties().getHarmonicUrlMatchingPattern();
                    // Both harmonic patterns are written in every case, with empty strings when
                    // the property is missing, so patterns from a previous account do not remain.
                    if (harmonicUrlMatchingPattern != null) {
                        SharedPreferencesUtil.get().saveHarmonicUrlMatchingPatternOne(harmonicUrlMatchingPattern.getPattern1());
                        SharedPreferencesUtil.get().saveHarmonicUrlMatchingPatternSecond(harmonicUrlMatchingPattern.getPattern2());
                    } else {
                        SharedPreferencesUtil.get().saveHarmonicUrlMatchingPatternOne("");
                        SharedPreferencesUtil.get().saveHarmonicUrlMatchingPatternSecond("");
                    }
                    // Rating groupings are handed to RatingUtils rather than saved to preferences.
                    RatingUtils.setRatingGroupings(userPropertiesResponse.getUserProperties().getParconGroups());
                    // BrandingUtil takes the saved theme and tells the screens when it changed.
                    SharedPreferencesUtil.get().saveThemeConfig(new ThemeConfig(
                            userPropertiesResponse.getUserProperties().getBackgroundPosterURL(),
                            userPropertiesResponse.getUserProperties().getHeaderColor(),
                            userPropertiesResponse.getUserProperties().getHighlightColor()));
                    // The response passes on unchanged, so SessionDataMapper can put its user
                    // properties on the session.
                    return userPropertiesResponse;
                })
                .compose(transformRequestAndMapError());

    }

    /**
     * Never emits an error: any failure, including one mapped by transformRequestAndMapError, is
     * replaced by a default user, so a settings outage does not block login.
     */
    public Observable<AdvanceTvUser> getUserSettings() {
        return userManagementService.getUserSettings()
                .compose(transformRequestAndMapError())
                .map(new Func1<UserSettingsResponse, AdvanceTvUser>() {
                    @Override
                    public AdvanceTvUser call(UserSettingsResponse userSettingsResponse) {
                        return userSettingsResponse.getUser();
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<AdvanceTvUser>>() {
                    @Override
                    public Observable<AdvanceTvUser> call(Throwable throwable) {
                        return Observable.just(AdvanceTvUser.createDefault());
                    }
                });
    }

    /**
     * Logs in again with the stored credentials and records when the next refresh is due. Unlike
     * login, it builds no session, clears nothing on error and skips transformRequestAndMapError,
     * so errors reach the caller as the service raised them.
     */
    public Observable<LoginResponse> relogin() {
        // Credentials are reloaded only when the authenticator reports its user data as invalid,
        // and this happens before the username and password are read below.
        if (!mAuthenticator.hasValidUserData()) {
            mAuthenticator.reloadCredentials();
        }
        LOG.d("Trying to refresh session...");

        return authService.login(mAuthenticator.getUsername(), mAuthenticator.getPassword(),
                "Android " + Build.VERSION.RELEASE, deviceID.toString())
                .map(new Func1<LoginResponse, LoginResponse>() {
                    @Override
                    public LoginResponse call(LoginResponse loginResponse) {
                        // -1 is the value stored when the response or its config is missing, or
                        // when the idle time fails to parse.
                        long nextLoginMillis = -1;
                        if (loginResponse != null && loginResponse.getConfig() != null) {
                            LOG.d("Refresh session - success...");
                            try {
                                final long loginTimeToIdle = TimeUnit.SECONDS.toMillis(
                                        Long.parseLong(loginResponse.getConfig().getTimeToIdleSeconds()));
                                // The refresh is scheduled 30 seconds before the session would go
                                // idle. A time to idle of "600" gives now + 600000 - 30000, which
                                // is now + 570000 ms.
                                nextLoginMillis = System.currentTimeMillis() + loginTimeToIdle - TimeUnit.SECONDS.toMillis(30);
                            } catch (Exception e) {
                                // A non-numeric or null time to idle makes Long.parseLong throw,
                                // which leaves the value at -1.
                                LOG.e(e, "Failed to parse loginResponse.getConfig().getTimeToIdleSeconds() ");
                            }
                        }
                        // Set on every response, so a failed parse also replaces any earlier
                        // refresh time with -1.
                        userSession.setNextLoginMillis(nextLoginMillis);
                        return loginResponse;
                    }
                });
    }

    public Observable<UserSessionData> login(String first, String second, String third, String fourth) {
        return null;
    }

    @Deprecated
    private final class SessionDataMapper implements Func4<Boolean, LoginResponse, UserPropertiesResponse, AdvanceTvUser, UserSessionData> {
        @Override
        public UserSessionData call(Boolean cleared, LoginResponse loginResponse, UserPropertiesResponse userPropertiesResponse, AdvanceTvUser advanceTvUser) {
            // Uses the same refresh rule as relogin, 30 seconds before idle. Unlike relogin, a
            // missing config or a parse failure leaves the session's previous refresh time in
            // place instead of writing -1.
            if (loginResponse != null && loginResponse.getConfig() != null) {
                try {
                    final long loginTimeToIdle = TimeUnit.SECONDS.toMillis(
                            Long.parseLong(loginResponse.getConfig().getTimeToIdleSeconds()));
                    userSession.setNextLoginMillis(System.currentTimeMillis() + loginTimeToIdle - TimeUnit.SECONDS.toMillis(30));
                } catch (Exception e) {
                    LOG.e(e, "Failed to parse loginResponse.getConfig().getTimeToIdleSeconds() ");
                }
            }
            // The same session instance is mutated and returned, so each emission of combineLatest
            // overwrites the user and properties on one object.
            userSession.setUser(advanceTvUser);
            userSession.setUserProperties(userPropertiesResponse.getUserProperties());
            return userSession;
        }
    }
}
