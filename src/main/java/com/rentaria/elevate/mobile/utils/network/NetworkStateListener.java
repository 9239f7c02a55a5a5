package com.rentaria.elevate.mobile.utils.network;

/**
 * A screen told by NetworkStateReceiver when the connection goes and comes back.
 */
public interface NetworkStateListener {
    void onConnectionRestored();

    void onConnectionLost();
}
