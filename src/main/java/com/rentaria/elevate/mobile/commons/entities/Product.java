package com.rentaria.elevate.mobile.commons.entities;

import java.util.Map;

/**
 * A product the operator offers (live TV options, network DVR, a VOD vendor...). type is e.g.
 * MEDIA_ACCESS_PRODUCT for a VOD vendor; subType names the TV option (Elevate_PLTV, Elevate_Catchup,
 * Elevate_Restart, ndvr). properties holds the product's settings, e.g. the NDVR retention window
 * or the VOD poster prefix.
 */
public class Product {
    private String type;
    private String subType;
    private String vendor;
    private Map<String, String> properties;
    private ProductSubscribed productSubscribed;
    /**
     * Set by the app from subType, not read from the server.
     */
    private transient ProductSubType productSubType;

    public String getType() {
        return type;
    }

    public String getSubType() {
        return subType;
    }

    public String getVendor() {
        return vendor;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    /**
     * The user's subscription to the product, null when the user has none.
     */
    public ProductSubscribed getProductSubscribed() {
        return productSubscribed;
    }

    public ProductSubType getProductSubType() {
        return productSubType;
    }

    public void setProductSubType(ProductSubType productSubType) {
        this.productSubType = productSubType;
    }

    /**
     * A subscription period in milliseconds since the epoch. An end of 0 means open-ended.
     */
    public static class ProductSubscribed {
        private long startTime;
        private long endTime;

        /**
         * True while the current time is inside the period: from startTime, up to but not
         * including endTime.
         */
        public boolean isProductSubscriptionValid() {
            long now = System.currentTimeMillis();
            return now >= startTime && (endTime == 0 || now < endTime);
        }
    }
}
