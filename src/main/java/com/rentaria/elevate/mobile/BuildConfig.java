package com.rentaria.elevate.mobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.rentaria.elevate.mobile";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "storeProduction";
    public static final int VERSION_CODE = 133024;
    public static final String VERSION_NAME = "1.33.24";
    public static final String REPORT_PROVIDER_AUTHORITY = "com.rentaria.elevate.mobile.logging.report";
    /** The portal, and so every server after it; the run's "elevate.portalUrl" setting overrides it. */
    public static final String PORTAL_URL = System.getProperty("elevate.portalUrl", "https://auth-portal.example/");
    public static final long TIMESTAMP = 1634933695828L;
    public static final int DELAY_SEARCH_TRIGGER_SECONDS = 2;
}
