package com.rentaria.elevate.mobile.commons.entities.fieldmask;

/**
 * Bitmask of the fields of each event that an event or event details request asks the MSP to fill,
 * one bit per field. It goes into the request as its decimal value, which {@link #toString()}
 * gives.
 */
public class TVEventDetailsFieldsBitmask {
    private final int mMask;

    public TVEventDetailsFieldsBitmask(int mask) {
        mMask = mask;
    }

    @Override
    public String toString() {
        return Integer.toString(mMask);
    }
}
