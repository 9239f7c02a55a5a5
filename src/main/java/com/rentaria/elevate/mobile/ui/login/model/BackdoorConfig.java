package com.rentaria.elevate.mobile.ui.login.model;

/**
 * The backend URLs of the logged-in account: mspUrl comes from the device registration, the others
 * from the user properties. The URL interceptors read the fields on every request, so a change
 * takes effect at once; a null field leaves requests on the URL their Retrofit instance gives.
 * SharedPreferencesUtil saves it as JSON under BACKDOOR_CONFIG_DATA.
 */
public class BackdoorConfig {

    /** Base URL of the MSP, e.g. "https://msp.example/api/". */
    public String mspUrl;

    public String ndvrUrl;

    public String mussUrl;

    public String skaletorUrl;

    /**
     * DRM licence URL; the stream handlers put it in place of "{BASE_URL}" in a stream's licence
     * URL.
     */
    public String licenseUrl;
}
