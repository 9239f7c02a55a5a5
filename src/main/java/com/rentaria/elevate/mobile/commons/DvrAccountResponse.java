package com.rentaria.elevate.mobile.commons;

import com.rentaria.elevate.mobile.commons.entities.DvrAccount;

/**
 * NDVR answer holding the account, with its storage use.
 */
public class DvrAccountResponse {
    private DvrAccount ndvr;

    public DvrAccount getNdvr() {
        return ndvr;
    }
}
