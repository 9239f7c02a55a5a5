/*
 * Presenter for the device naming screen. setDeviceName sends the new friendly name on an I/O
 * thread and reports back to the view on the main thread. On success it also saves the name in
 * shared preferences. The interactor is field-injected in the constructor, and stop cancels any
 * request that is still running.
 */
package com.rentaria.elevate.mobile.ui.startup.device.name;

import android.text.TextUtils;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.commons.BaseResponse;
import com.rentaria.elevate.mobile.commons.entities.Mso;
import com.rentaria.elevate.mobile.mvp.interactor.DeviceManagementInteractor;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.rentaria.elevate.mobile.utils.error_handler.RegisterDeviceErrorHandler;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DeviceFriendlyNamePresenter implements DeviceNameContract.Presenter {

    private final DeviceNameContract.View mView;
    /**
     * Package-visible rather than private so the app component can inject it; it is null until the
     * constructor's inject call.
     */
    @Inject
    DeviceManagementInteractor mDeviceManagementInteractor;
    private Subscription mSubscription;

    public DeviceFriendlyNamePresenter(DeviceNameContract.View view) {
        mView = view;
        App.get().getAppComponent().inject(this);
    }

    @Override
    public void setDeviceName(final String deviceId, final String name) {
        // The loading indicator is turned off in onError; onNext leaves it to the view callbacks.
        mView.displayLoading(true);
        mSubscription = mDeviceManagementInteractor.setDeviceFriendlyName(deviceId, name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse>(new RegisterDeviceErrorHandler(mView)) {
                    @Override
                    public void onError(Throwable e) {
                        // RegisterDeviceErrorHandler runs first and reports the error to the view,
                        // then the spinner is hidden.
                        super.onError(e);
                        mView.displayLoading(false);
                    }

                    @Override
                    public void onNext(BaseResponse deviceNameResponse) {
                        super.onNext(deviceNameResponse);
                        String message = deviceNameResponse.getMessage();
                        // An empty or null message counts as success, as does "Success" in any
                        // letter case. For example, "SUCCESS" leads to onDeviceNameSet, while
                        // "Name in use" leads to onGeneralError with the response status.
                        if (!TextUtils.isEmpty(message) && !"Success".equalsIgnoreCase(message)) {
                            mView.onGeneralError(deviceNameResponse.getStatus());
                        } else {
                            mView.onDeviceNameSet(name);
                            // The saved name is updated only after the view has been told, and
                            // never on error.
                            SharedPreferencesUtil.get().updateRegisterCoamResponseFriendlyName(name);
                        }
                    }
                });
    }

    @Override
    public void prepareMsoLogo(Mso mso) {
        mView.displayOperatorLogo(mso.getLogoUrl(), mso.getName());
    }


    @Override
    public void stop() {
        // Skips subscriptions that have already ended, for example after onError.
        if(mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }
}
