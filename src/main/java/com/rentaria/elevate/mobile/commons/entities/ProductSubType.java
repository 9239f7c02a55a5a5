package com.rentaria.elevate.mobile.commons.entities;

import java.util.EnumMap;
import java.util.Map;

/**
 * Kind of TV or VOD product, also used as the playback mode of the player. The server's sub-type
 * names are mapped to these by AvailableProductInteractor; UNDEFINED stands for any other product.
 */
public enum ProductSubType {
    PLTV,
    CUTV,
    RESTART_TV,
    NDVR,
    VOD,
    UNDEFINED;

    /**
     * A new map holding every product kind except UNDEFINED, each marked unavailable (false).
     */
    public static Map<ProductSubType, Boolean> getProductsMap() {
        Map<ProductSubType, Boolean> products = new EnumMap<>(ProductSubType.class);
        for (ProductSubType type : values()) {
            if (type != UNDEFINED) {
                products.put(type, false);
            }
        }
        return products;
    }
}
