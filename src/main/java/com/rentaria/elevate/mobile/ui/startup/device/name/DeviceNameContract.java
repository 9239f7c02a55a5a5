package com.rentaria.elevate.mobile.ui.startup.device.name;

import com.rentaria.elevate.mobile.commons.entities.Mso;
import com.rentaria.elevate.mobile.core.view.BaseErrorHandlerView;

/**
 * The screen that gives the registered device its friendly name.
 */
public interface DeviceNameContract {

    interface View extends BaseErrorHandlerView {
        void displayLoading(boolean show);

        void displayOperatorLogo(String logoUrl, String msoName);

        void onDeviceNameSet(String name);

        /** The portal refused the name with this status. */
        void onGeneralError(int status);
    }

    interface Presenter {
        void setDeviceName(String deviceId, String name);

        void prepareMsoLogo(Mso mso);

        void stop();
    }
}
