package com.rentaria.elevate.mobile.utils.branding;

/**
 * A screen that applies the branding again when it changes.
 */
public interface BrandingUpdateListener {
    void brandingUpdated();
}
