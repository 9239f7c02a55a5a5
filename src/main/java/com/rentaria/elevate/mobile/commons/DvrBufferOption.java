package com.rentaria.elevate.mobile.commons;

/**
 * NDVR request body that changes the pre and post buffers of a recording, in seconds.
 */
public class DvrBufferOption {
    private int preBuffer;
    private int postBuffer;

    public DvrBufferOption(int preBuffer, int postBuffer) {
        this.preBuffer = preBuffer;
        this.postBuffer = postBuffer;
    }
}
