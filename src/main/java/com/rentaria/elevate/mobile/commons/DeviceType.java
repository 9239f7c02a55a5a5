package com.rentaria.elevate.mobile.commons;

/**
 * Kind of device that registers with the portal; its name is sent as the deviceType parameter.
 */
public enum DeviceType {
    PHONE,
    TABLET
}
