package com.rentaria.elevate.mobile.commons.entities;

/**
 * Price and entitlement of one VOD title. price is the display price of a title bought on its own;
 * a subscription-only title has none. subscriptionName names the SVOD product that holds the
 * title, if any.
 */
public class MediaPrice {
    public String price;
    public boolean isPurchased;
    public boolean isSubscriptionOnly;
    private String subscriptionName;
    private boolean isSubscribedToSvodProduct;

    public String getSubscriptionName() {
        return subscriptionName;
    }

    /**
     * True when the user subscribes to the SVOD product that holds the title.
     */
    public boolean isSubscribedToSvodProduct() {
        return isSubscribedToSvodProduct;
    }
}
