package com.rentaria.elevate.mobile.commons;

/**
 * One device registered to the account, as the portal lists it.
 */
public class Device {
    private String deviceID;
    private String friendlyName;

    public String getDeviceID() {
        return deviceID;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
