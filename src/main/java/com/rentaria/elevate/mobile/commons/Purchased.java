package com.rentaria.elevate.mobile.commons;

/**
 * Purchase record of a VOD title; its id goes with the bookmarks and leases of that purchase.
 */
public class Purchased {
    public String purchaseID;
}
