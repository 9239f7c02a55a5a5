package com.rentaria.elevate.mobile.commons;

import com.rentaria.elevate.mobile.commons.entities.MediaPrice;

import java.util.Map;

/**
 * MSP answer holding the prices of the requested VOD media, keyed by media id.
 */
public class VodMediaPriceListResponse extends BaseResponse {
    public Map<String, MediaPrice> vodMediaPrices;
}
