package com.rentaria.elevate.mobile.utils.branding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.caldelio.player.logging.LOG;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.rentaria.elevate.mobile.utils.ThemeConfig;

/**
 * Holds the current branding, the ThemeConfig saved through SharedPreferencesUtil. While started
 * (the app is in the foreground) it watches the saved value; when a different theme is saved, or
 * one was saved while it was stopped, it takes the new one and sends the local broadcast
 * "INTENT_ACTION_BRANDING_CHANGED", on which the screens apply it again.
 */
public class BrandingUtil {

    /** The action that the screens' BrandingUpdateBroadcastReceivers are registered for. */
    private static final String INTENT_ACTION_BRANDING_CHANGED = "INTENT_ACTION_BRANDING_CHANGED";

    private final Context mContext;
    private ThemeConfig mThemeConfig;
    /** The saved JSON that mThemeConfig was read from, to tell a real change. */
    private String mThemeJson;
    private boolean mStarted;

    /**
     * A field, because SharedPreferences holds its listeners weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                    // A null key means the whole file was cleared.
                    if (key == null || SharedPreferencesUtil.THEME_CONFIG.equals(key)) {
                        reload();
                    }
                }
            };

    public BrandingUtil(Context context) {
        mContext = context.getApplicationContext();
        mThemeJson = SharedPreferencesUtil.get().getStringValueForKey(SharedPreferencesUtil.THEME_CONFIG);
        mThemeConfig = readThemeConfig();
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        SharedPreferencesUtil.get().registerListener(mPreferenceListener);
        reload();
    }

    public void stop() {
        if (!mStarted) {
            return;
        }
        mStarted = false;
        SharedPreferencesUtil.get().unregisterListener(mPreferenceListener);
    }

    /**
     * Never null: without a saved theme, a ThemeConfig that gives the app's defaults.
     */
    public ThemeConfig getThemeConfig() {
        return mThemeConfig;
    }

    private void reload() {
        String json = SharedPreferencesUtil.get().getStringValueForKey(SharedPreferencesUtil.THEME_CONFIG);
        if (json.equals(mThemeJson)) {
            return;
        }
        mThemeJson = json;
        mThemeConfig = readThemeConfig();
        LOG.i("Branding changed");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(INTENT_ACTION_BRANDING_CHANGED));
    }

    private static ThemeConfig readThemeConfig() {
        ThemeConfig config = SharedPreferencesUtil.get().getThemeConfig();
        return config != null ? config : new ThemeConfig();
    }
}
