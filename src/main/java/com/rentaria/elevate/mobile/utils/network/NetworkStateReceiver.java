package com.rentaria.elevate.mobile.utils.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.caldelio.player.logging.LOG;
import com.rentaria.elevate.mobile.utils.NetworkUtils;

/**
 * Reports changes of connectivity to one listener: onConnectionLost when the device goes offline,
 * onConnectionRestored when it is back. Only a change from the last state the listener was told
 * of (or, at first, the state at construction) is reported, so the broadcast that arrives right
 * after registering does not count as a restore.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private final Context mContext;
    private NetworkStateListener mListener;
    private boolean mConnected;

    public NetworkStateReceiver(Context context) {
        mContext = context.getApplicationContext();
        mConnected = NetworkUtils.isConnected(mContext);
    }

    public static IntentFilter buildIntentFilter() {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    public void setNetworkStateListener(NetworkStateListener listener) {
        mListener = listener;
    }

    public void removeNetworkStateListener() {
        mListener = null;
    }

    /**
     * Reports a difference between the connectivity now and the last reported state; for a
     * listener that was removed (e.g. while paused) when a change was broadcast.
     */
    public void checkForChanges() {
        updateState(NetworkUtils.isConnected(mContext));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        updateState(NetworkUtils.isConnected(context));
    }

    private void updateState(boolean connected) {
        // Without a listener the state is kept, so checkForChanges can report the change later.
        if (connected == mConnected || mListener == null) {
            return;
        }
        mConnected = connected;
        LOG.i("Network connection %s", connected ? "restored" : "lost");
        if (connected) {
            mListener.onConnectionRestored();
        } else {
            mListener.onConnectionLost();
        }
    }
}
