package com.rentaria.elevate.mobile.utils.branding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the local "INTENT_ACTION_BRANDING_CHANGED" broadcast that BrandingUtil sends and passes
 * it on to the listener. Screens register it with LocalBroadcastManager while they are resumed.
 */
public class BrandingUpdateBroadcastReceiver extends BroadcastReceiver {

    private BrandingUpdateListener mListener;

    public void setBrandingUpdateListener(BrandingUpdateListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener != null) {
            mListener.brandingUpdated();
        }
    }
}
