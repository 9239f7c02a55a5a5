package com.rentaria.elevate.mobile.commons;

import java.util.List;

/**
 * Portal answer listing the other devices registered to the account.
 */
public class DeviceListResponse extends BaseResponse {
    private List<Device> devices;

    public List<Device> getDevices() {
        return devices;
    }
}
