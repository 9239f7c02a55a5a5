package com.rentaria.elevate.mobile.commons.entities;

/**
 * The user's network DVR account.
 */
public class DvrAccount {
    private DvrStorage storage;

    public DvrStorage getStorage() {
        return storage;
    }
}
