package com.rentaria.elevate.mobile.commons.entities.fieldmask;

/**
 * Bitmask of the fields of each event that a programme search or episode list request asks the MSP
 * to fill, one bit per field. It goes into the request as its decimal value, which {@link
 * #toString()} gives.
 */
public class TVSearchEventFieldBitmask {
    private final int mMask;

    public TVSearchEventFieldBitmask(int mask) {
        mMask = mask;
    }

    @Override
    public String toString() {
        return Integer.toString(mMask);
    }
}
