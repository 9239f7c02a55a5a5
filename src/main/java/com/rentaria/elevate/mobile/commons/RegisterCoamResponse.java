package com.rentaria.elevate.mobile.commons;

import java.util.List;

/**
 * Portal answer to a device registration: the MSP URL to use from now on, this device's id and
 * name, and the devices already registered to the account (filled when the device limit is
 * reached, so the user can remove one). Username and password are not sent by the portal: the
 * app puts them here itself and keeps them out of the stored copy.
 */
public class RegisterCoamResponse extends BaseResponse {
    private String url;
    private String deviceID;
    private String friendlyName;
    private List<Device> devices;
    private String username;
    private String password;

    public String getUrl() {
        return url;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public List<Device> getDevices() {
        return devices;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
