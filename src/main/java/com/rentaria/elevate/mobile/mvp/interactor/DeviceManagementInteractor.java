/*
 * Registers this device with the portal and reads device and account data that depend on that
 * registration. registerCoam either registers directly with portal credentials or, for SSO_SAML
 * operators, first fetches a SAML response from the operator's auth URL and sends it
 * Base64-encoded. On success the response is saved to shared preferences without username and
 * password, and BackdoorConfig.mspUrl is set from it. restoreRegisterCoamResponse reads that saved
 * response back and refills the credentials from AccountAuthenticator. getDeviceList and
 * getAccountInfo build on it to obtain the registered device id.
 */
package com.rentaria.elevate.mobile.mvp.interactor;

import android.os.Build;
import android.util.Base64;

import com.rentaria.elevate.mobile.api.portal.DeviceManagementService;
import com.rentaria.elevate.mobile.authentication.AccountAuthenticator;
import com.rentaria.elevate.mobile.commons.BaseResponse;
import com.rentaria.elevate.mobile.commons.DeviceListResponse;
import com.rentaria.elevate.mobile.commons.DeviceType;
import com.rentaria.elevate.mobile.commons.RegisterCoamResponse;
import com.rentaria.elevate.mobile.commons.entities.AccountInfoResponse;
import com.rentaria.elevate.mobile.commons.entities.Mso;
import com.rentaria.elevate.mobile.ui.login.model.BackdoorConfig;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

@Singleton
public class DeviceManagementInteractor extends BaseInteractor {

    private final DeviceManagementService deviceManagementService;
    /**
     * Shared Retrofit builder used only in the SAML branch, where it is pointed at the operator's
     * auth URL.
     */
    private final Retrofit.Builder samlRetrofitBuilder;
    private final AccountAuthenticator mAuthenticator;
    /**
     * Mutable config whose mspUrl is overwritten on every successful restore or registration.
     */
    private final BackdoorConfig mBackdoorConfig;
    /**
     * Sent as the device id in both registration calls; later lookups use the device id stored
     * from the server's response instead.
     */
    private final UUID deviceID;

    @Inject
    public DeviceManagementInteractor(DeviceManagementService portalService, AccountAuthenticator authenticator,
                                      Retrofit.Builder samlRetrofitBuilder,
                                      BackdoorConfig backdoorConfig, UUID deviceID) {
        this.deviceManagementService = portalService;
        this.samlRetrofitBuilder = samlRetrofitBuilder;
        this.mAuthenticator = authenticator;
        mBackdoorConfig = backdoorConfig;
        this.deviceID = deviceID;
    }

    /**
     * Observable emits the RegisterCoamResponse stored in preferences, filled with the current credentials,
     * if it exists and the stored user data is valid; otherwise it emits null.
     *
     * @return Observable current {@link RegisterCoamResponse} from shared prefs.
     */
    public Observable<RegisterCoamResponse> restoreRegisterCoamResponse() {
        // fromCallable defers the preference read and credential reload until subscription and
        // runs them again for every subscriber.
        return Observable.fromCallable(new Callable<RegisterCoamResponse>() {
            @Override
            public RegisterCoamResponse call() {
                // Reload first so that hasValidUserData and the username and password getters
                // reflect the latest stored credentials.
                mAuthenticator.reloadCredentials();
                RegisterCoamResponse response = SharedPreferencesUtil.get().getRegisterCoamResponse();
                if (mAuthenticator.hasValidUserData() && response != null) {
                    response.setUsername(mAuthenticator.getUsername());
                    response.setPassword(mAuthenticator.getPassword());
                    mBackdoorConfig.mspUrl = response.getUrl();
                    return response;
                }
                return null;
            }
        });
    }


    /**
     * Both branches end with a doOnNext placed after the status check, so a response is saved and
     * mspUrl updated only when its status is 0 or 1.
     */
    public Observable<RegisterCoamResponse> registerCoam(DeviceType deviceType, Mso mso, String portalUserName,
                                                         String portalPassword) {
        // SAML is chosen only when authType is exactly "SSO_SAML" and an auth URL is present; any
        // other case, including a null authType, falls through to direct registration below.
        if (mso.getAuthType() != null && mso.getAuthType().equals("SSO_SAML") && mso.getAuthUrl() != null) {
            // Retrofit requires a base URL whose path ends in a slash, hence the appended "/"; a
            // new service proxy is built on every SAML registration.
            return samlRetrofitBuilder
                    .baseUrl(mso.getAuthUrl() + "/")
                    .build()
                    .create(DeviceManagementService.class)
                    .initSAML(
                            RequestBody.create(MediaType.parse("text"), portalUserName),
                            RequestBody.create(MediaType.parse("text"), portalPassword)
                    )
                    .map(responseBody -> {
                        // The raw SAML body is Base64-encoded with DEFAULT flags, which insert
                        // line breaks; if reading the body throws, the stack trace is printed and
                        // an empty string is passed on to registration.
                        String encodeSAML;
                        try {
                            encodeSAML = Base64.encodeToString(responseBody.bytes(), Base64.DEFAULT);
                        } catch (IOException e) {
                            e.printStackTrace();
                            encodeSAML = "";
                        }
                        return encodeSAML;
                    })
                    .flatMap(encodedSaml -> deviceManagementService.registerSAMLCoam(
                            RequestBody.create(MediaType.parse("tex"), encodedSaml),
                            deviceID.toString(),
                            Build.VERSION.RELEASE,
                            Build.MANUFACTURER,
                            deviceType.toString(),
                            Build.MODEL,
                            mso.getName()
                    )
                            .compose(this.<RegisterCoamResponse>transformRequestAndMapError())
                            .doOnNext(new Action1<RegisterCoamResponse>() {
                                @Override
                                public void call(RegisterCoamResponse registerCoamResponse) {
                                    // Username and password are not saved to preferences; they are restored
                                    // on the response after saving
                                    String userName = registerCoamResponse.getUsername();
                                    String password = registerCoamResponse.getPassword();
                                    registerCoamResponse.setPassword("");
                                    registerCoamResponse.setUsername("");
                                    SharedPreferencesUtil.get().saveRegisterCoamResponse(registerCoamResponse);
                                    registerCoamResponse.setUsername(userName);
                                    registerCoamResponse.setPassword(password);
                                    mBackdoorConfig.mspUrl = registerCoamResponse.getUrl();
                                }
                            })
                    );
        }

        // Direct registration sends the portal username and password as text parts, together with
        // the device id, OS version, manufacturer, device type, model and operator name.
        return deviceManagementService.registerCoam(
                RequestBody.create(MediaType.parse("text"), portalUserName),
                RequestBody.create(MediaType.parse("text"), portalPassword),
                deviceID.toString(),
                Build.VERSION.RELEASE,
                Build.MANUFACTURER,
                deviceType.toString(),
                Build.MODEL, mso.getName()
        )
                .compose(this.<RegisterCoamResponse>transformRequestAndMapError())
                .doOnNext(new Action1<RegisterCoamResponse>() {
                    @Override
                    public void call(RegisterCoamResponse registerCoamResponse) {
                        // Username and password are not saved to preferences; they are restored
                        // on the response after saving
                        String password = registerCoamResponse.getPassword();
                        String userName = registerCoamResponse.getUsername();
                        registerCoamResponse.setPassword("");
                        registerCoamResponse.setUsername("");
                        SharedPreferencesUtil.get().saveRegisterCoamResponse(registerCoamResponse);
                        registerCoamResponse.setUsername(userName);
                        registerCoamResponse.setPassword(password);
                        mBackdoorConfig.mspUrl = registerCoamResponse.getUrl();
                    }
                });
    }

    /**
     * Returned as the service gives it, without transformRequestAndMapError, so no scheduler is
     * applied here and error statuses are not turned into APIException.
     */
    public Observable<BaseResponse> removeCoam(String deviceId) {
        return deviceManagementService.removeCoam(deviceId);
    }

    /**
     * Like removeCoam, this is passed through without the shared transformer.
     */
    public Observable<BaseResponse> setDeviceFriendlyName(String deviceId, String friendlyName) {
        return deviceManagementService.setDeviceFriendlyName(deviceId, friendlyName);
    }

    /**
     * Chains on the restored registration: the device id comes from the stored response, and one
     * lookup runs for each emission of restoreRegisterCoamResponse.
     */
    public Observable<DeviceListResponse> getDeviceList() {
        return restoreRegisterCoamResponse()
                .flatMap(new Func1<RegisterCoamResponse, Observable<DeviceListResponse>>() {
                    @Override
                    public Observable<DeviceListResponse> call(RegisterCoamResponse registerCoamResponse) {
                        return deviceManagementService.getDeviceList(registerCoamResponse.getDeviceID());
                    }
                });
    }

    /**
     * Chains the same way as getDeviceList, with the caller's type forwarded to the account info
     * call alongside the stored device id.
     */
    public Observable<AccountInfoResponse> getAccountInfo(String type) {
        return restoreRegisterCoamResponse()
                .flatMap(new Func1<RegisterCoamResponse, Observable<AccountInfoResponse>>() {
                    @Override
                    public Observable<AccountInfoResponse> call(RegisterCoamResponse registerCoamResponse) {
                        return deviceManagementService.getAccountInfo(registerCoamResponse.getDeviceID(), type);
                    }
                });
    }


}
