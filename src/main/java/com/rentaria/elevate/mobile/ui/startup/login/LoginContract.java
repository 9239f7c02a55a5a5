package com.rentaria.elevate.mobile.ui.startup.login;

import com.rentaria.elevate.mobile.commons.DeviceType;
import com.rentaria.elevate.mobile.commons.RegisterCoamResponse;
import com.rentaria.elevate.mobile.commons.entities.Mso;
import com.rentaria.elevate.mobile.core.view.BaseErrorHandlerView;

/**
 * The login screen: the operator's portal credentials register this device.
 */
public interface LoginContract {

    interface View extends BaseErrorHandlerView {
        void displayOperatorLogo(String logoUrl, String msoName);

        void displayLoading(boolean show);

        void setLoginEnabled(boolean enabled);

        /** The registration succeeded; the entered credentials come with the portal's answer. */
        void handleRegistrationResponse(String username, String password, RegisterCoamResponse response);

        void displayForgotErrorMessage();
    }

    interface Presenter {
        void prepareOperatorLogo(Mso mso);

        void onLoginPressed(DeviceType type, Mso mso, String username, String password);

        void onForgotPasswordPressed();

        void stopLDataLoading();
    }
}
