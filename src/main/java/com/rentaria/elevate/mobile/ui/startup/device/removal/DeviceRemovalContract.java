package com.rentaria.elevate.mobile.ui.startup.device.removal;

import com.rentaria.elevate.mobile.commons.Device;
import com.rentaria.elevate.mobile.commons.RegisterCoamResponse;
import com.rentaria.elevate.mobile.commons.entities.Mso;
import com.rentaria.elevate.mobile.core.view.BaseErrorHandlerView;

import java.util.List;

/**
 * The screen shown when the account's device limit is reached: removing a device makes room for
 * this one.
 */
public interface DeviceRemovalContract {

    interface View extends BaseErrorHandlerView {
        void displayDeviceList(List<Device> devices);

        void displayOperatorLogo(String logoUrl, String msoName);

        void deviceRemoved(String deviceId);

        void hideLoading();
    }

    interface Presenter {
        void handleDeviceList(RegisterCoamResponse response);

        void removeDevice(String deviceId);

        void prepareMsoLogo(Mso mso);

        void stop();
    }
}
