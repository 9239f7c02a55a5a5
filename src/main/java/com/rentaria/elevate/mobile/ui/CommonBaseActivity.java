package com.rentaria.elevate.mobile.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.utils.branding.BrandingUpdateBroadcastReceiver;
import com.rentaria.elevate.mobile.utils.branding.BrandingUpdateListener;
import com.rentaria.elevate.mobile.utils.network.NetworkStateReceiver;

/**
 * Base of the app's activities. While resumed it keeps a NetworkStateReceiver registered, whose
 * listener the hosted fragments set (getNetworkStateReceiver), and listens for branding changes:
 * brandingUpdated runs on each change and on each resume, since changes made while paused are not
 * received.
 */
public class CommonBaseActivity extends AppCompatActivity implements BrandingUpdateListener {

    private static final String INTENT_ACTION_BRANDING_CHANGED = "INTENT_ACTION_BRANDING_CHANGED";

    private NetworkStateReceiver mNetworkStateReceiver;
    private BrandingUpdateBroadcastReceiver mBrandingUpdateBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNetworkStateReceiver = new NetworkStateReceiver(this);
        mBrandingUpdateBroadcastReceiver = new BrandingUpdateBroadcastReceiver();
        mBrandingUpdateBroadcastReceiver.setBrandingUpdateListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unregistered in onPause: the two must stay paired, unregistering an unknown receiver
        // throws.
        registerReceiver(mNetworkStateReceiver, NetworkStateReceiver.buildIntentFilter());
        LocalBroadcastManager.getInstance(this).registerReceiver(mBrandingUpdateBroadcastReceiver,
                new IntentFilter(INTENT_ACTION_BRANDING_CHANGED));
        brandingUpdated();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mNetworkStateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBrandingUpdateBroadcastReceiver);
    }

    /**
     * The activity's connectivity receiver, created in onCreate and registered while the activity
     * is resumed. A fragment sets itself as its listener while it is resumed.
     */
    public NetworkStateReceiver getNetworkStateReceiver() {
        return mNetworkStateReceiver;
    }

    /**
     * Gives the screen's toolbar (R.id.toolbar), if it has one, the branding's header colour.
     * Screens that show more of the branding override this and call super.
     */
    @Override
    public void brandingUpdated() {
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundColor(App.get().getBrandingUtil().getThemeConfig().getHeaderColor(this));
        }
    }
}
