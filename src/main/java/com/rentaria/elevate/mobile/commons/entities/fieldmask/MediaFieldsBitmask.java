package com.rentaria.elevate.mobile.commons.entities.fieldmask;

/**
 * Bitmask of the fields of each VOD title that a VOD search asks the MSP to fill, one bit per
 * field. It goes into the request as its decimal value, which {@link #toString()} gives.
 */
public class MediaFieldsBitmask {
    private final int mMask;

    public MediaFieldsBitmask(int mask) {
        mMask = mask;
    }

    @Override
    public String toString() {
        return Integer.toString(mMask);
    }
}
