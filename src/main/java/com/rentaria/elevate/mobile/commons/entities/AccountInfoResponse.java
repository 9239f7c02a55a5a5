package com.rentaria.elevate.mobile.commons.entities;

import com.rentaria.elevate.mobile.commons.BaseResponse;

import java.util.List;

/**
 * Portal answer describing how the account's VOD catalogue is laid out: its tabs and their folders.
 */
public class AccountInfoResponse extends BaseResponse {
    private List<AccountInfoTab> tabs;

    public List<AccountInfoTab> getTabs() {
        return tabs;
    }
}
