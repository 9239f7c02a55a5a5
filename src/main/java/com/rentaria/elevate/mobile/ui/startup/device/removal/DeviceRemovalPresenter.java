/*
 * Presenter for the screen that lists registered devices and removes one. handleDeviceList shows
 * the devices from a registration response. removeDevice calls the interactor on an I/O thread
 * and, on the main thread, tells the view which device id was removed. The interactor is
 * field-injected in the constructor, and stop cancels a pending removal.
 */
package com.rentaria.elevate.mobile.ui.startup.device.removal;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.commons.BaseResponse;
import com.rentaria.elevate.mobile.commons.RegisterCoamResponse;
import com.rentaria.elevate.mobile.commons.entities.Mso;
import com.rentaria.elevate.mobile.mvp.interactor.DeviceManagementInteractor;
import com.rentaria.elevate.mobile.utils.error_handler.RemoveDeviceErrorHandler;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DeviceRemovalPresenter implements DeviceRemovalContract.Presenter {

    private final DeviceRemovalContract.View mView;
    /**
     * Package-visible so the app component can inject it during construction.
     */
    @Inject
    DeviceManagementInteractor mDeviceManagementInteractor;
    private Subscription mSubscription;

    public DeviceRemovalPresenter(DeviceRemovalContract.View view) {
        mView = view;
        App.get().getAppComponent().inject(this);
    }

    @Override
    public void handleDeviceList(RegisterCoamResponse response) {
        mView.displayDeviceList(response.getDevices());
    }

    @Override
    public void removeDevice(final String deviceId) {
        // Each call replaces mSubscription, so stop cancels only the latest removal request.
        mSubscription = mDeviceManagementInteractor.removeCoam(deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse>(new RemoveDeviceErrorHandler(mView)) {
                    @Override
                    public void onError(Throwable e) {
                        // RemoveDeviceErrorHandler reports the failure, then hideLoading clears
                        // the indicator the view showed.
                        super.onError(e);
                        mView.hideLoading();
                    }

                    @Override
                    public void onNext(BaseResponse o) {
                        super.onNext(o);
                        // Any response that arrives counts as a removal, whatever its content. The
                        // id captured from the call is reported, not one read from the response.
                        mView.deviceRemoved(deviceId);
                    }
                });

    }



    @Override
    public void prepareMsoLogo(Mso mso) {
        mView.displayOperatorLogo(mso.getLogoUrl(), mso.getName());
    }


    @Override
    public void stop() {
        if(mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }
}
