/*
 * Presenter for the login screen. onLoginPressed registers the device with the chosen operator and
 * credentials on an I/O thread and returns the result to the view on the main thread. The view
 * receives the username, password and response together. The interactor is field-injected, and
 * stopLDataLoading cancels a pending registration.
 */
package com.rentaria.elevate.mobile.ui.startup.login;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.commons.DeviceType;
import com.rentaria.elevate.mobile.commons.RegisterCoamResponse;
import com.rentaria.elevate.mobile.commons.entities.Mso;
import com.rentaria.elevate.mobile.mvp.interactor.DeviceManagementInteractor;
import com.rentaria.elevate.mobile.utils.error_handler.LoginErrorHandler;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;
import com.caldelio.player.logging.LOG;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginPresenter implements LoginContract.Presenter {

    private final LoginContract.View mView;
    /**
     * Package-visible so the app component can inject it in the constructor.
     */
    @Inject
    DeviceManagementInteractor mDeviceManagementInteractor;
    private Subscription mSubscription;

    public LoginPresenter(LoginContract.View mView) {
        this.mView = mView;
        App.get().getAppComponent().inject(this);
    }

    @Override
    public void prepareOperatorLogo(Mso mso) {
        mView.displayOperatorLogo(mso.getLogoUrl(), mso.getName());
    }


    @Override
    public void onLoginPressed(final DeviceType type, final Mso mso, final String username, final String password) {
        // The button is disabled while the request runs, so a second tap cannot start a parallel
        // registration.
        mView.displayLoading(true);
        mView.setLoginEnabled(false);
        mSubscription = mDeviceManagementInteractor.registerCoam(type, mso, username, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RegisterCoamResponse>(new LoginErrorHandler(mView)) {
                    @Override
                    public void onError(Throwable e) {
                        // LoginErrorHandler shows the error first. The button is then re-enabled
                        // and the spinner hidden, so the user can retry.
                        super.onError(e);
                        LOG.e(e, "onError()");
                        mView.setLoginEnabled(true);
                        mView.displayLoading(false);
                    }

                    @Override
                    public void onNext(RegisterCoamResponse response) {
                        super.onNext(response);
                        LOG.d("success: " + response.getMessage());
                        // The button and spinner are left as they are on success; the view handles
                        // the rest of the flow from here.
                        mView.handleRegistrationResponse(username, password, response);
                    }
                });
    }

    @Override
    public void onForgotPasswordPressed() {
        mView.displayForgotErrorMessage();
    }


    @Override
    public void stopLDataLoading() {
        // Does nothing if no login was started or the request has already ended.
        if(mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }
}
