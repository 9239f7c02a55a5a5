package com.rentaria.elevate.mobile.commons;

/**
 * MSP answer to a VOD purchase: the new purchase record.
 */
public class VodPurchaseMediaResponse extends BaseResponse {
    private Purchased purchase;

    public Purchased getPurchase() {
        return purchase;
    }
}
