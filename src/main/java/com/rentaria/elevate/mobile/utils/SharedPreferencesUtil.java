/*
 * Keeps the app's settings and cached server values in a single private SharedPreferences store,
 * reached through a lazily created singleton. Typed save and get pairs wrap the store's editor and
 * getters. Callers test each getter's fixed default (false, an empty string or -1) to tell an
 * unset key from a saved one. Objects are stored as JSON text: Gson handles the registration
 * response and the backdoor and theme configs, and org.json handles string maps. Validity checks
 * combine several getters, and clearSavedData resets a chosen subset of keys back to those
 * defaults.
 */
package com.rentaria.elevate.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.commons.RegisterCoamResponse;
import com.caldelio.player.logging.LOG;
import com.rentaria.elevate.mobile.logging.report.ReportSequenceNumber;
import com.rentaria.elevate.mobile.ui.live_tv.model.EpgChannelFilters;
import com.rentaria.elevate.mobile.ui.login.model.BackdoorConfig;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SharedPreferencesUtil {

    /**
     * Name of the preferences file; every key below lives in this one store, so each key string
     * must be unique across the class.
     */
    private static final String ADVANCETV_SHARED_PREFERENCES = "AdvanceTVSharedPreferences";
    public static final String BACKDOOR_CONFIG_DATA = "BACKDOOR_CONFIG_DATA";
    public static final String THEME_CONFIG = "THEME_CONFIG";
    public static final String REGISTER_COAM_RESPONSE = "REGISTER_COAM_RESPONSE";
    public static final String PLAYER_SELECTED_AUDIO_LANGUAGE = "PLAYER_SELECTED_AUDIO_LANGUAGE";
    public static final String PLAYER_SELECTED_TEXT_LANGUAGE = "PLAYER_SELECTED_TEXT_LANGUAGE";
    public static final String REPORT_SEQUENCE_NUMBER = "REPORT_SEQUENCE_NUMBER";
    public static final String LAST_LEASE_ID = "LAST_LEASE_ID";
    public static final String LAST_VOD_LEASE_ID = "LAST_VOD_LEASE_ID";
    public static final String KEY_REG_COAM_DEVICE_ID = "KEY_REG_COAM_DEVICE_ID";

    public static final String EPG_CHANNELS_ONLY_SUBSCRIBED = "EPG_CHANNELS_ONLY_SUBSCRIBED";
    public static final String EPG_CHANNELS_ONLY_HD = "EPG_CHANNELS_ONLY_HD";
    public static final String EPG_CHANNELS_ONLY_FAVOURITES = "EPG_CHANNELS_ONLY_FAVOURITES";
    public static final String ACCOUNT_USER_PIN_ENTRY_TIMES = "ACCOUNT_USER_PIN_ENTRY_TIMES";
    public static final int ACCOUNT_PIN_ENTRY_TIMES = 2;
    public static final String ACCOUNT_USER_LOCKED_TIME = "ACCOUNT_USER_LOCKED_TIME";
    public static final long ACCOUNT_USER_LOCKED_TIME_MINUTES = 10;
    /**
     * Lock duration in milliseconds derived from the minute count: 10 minutes gives 10 × 60 000 =
     * 600 000 ms.
     */
    public static final long ACCOUNT_USER_LOCKED_TIME_DEFAULT = TimeUnit.MINUTES.toMillis(ACCOUNT_USER_LOCKED_TIME_MINUTES);

    private static final String VOD_PRODUCT_AVAILABLE = "VOD_PRODUCT_AVAILABLE";
    private static final String NDVR_PRODUCT_AVAILABLE = "NDVR_PRODUCT_AVAILABLE";
    private static final String CUTV_PRODUCT_AVAILABLE = "CUTV_PRODUCT_AVAILABLE";
    private static final String RESTART_TV_PRODUCT_AVAILABLE = "RESTART_TV_PRODUCT_AVAILABLE";
    private static final String PAUSE_LIVE_TV_AVAILABLE = "PAUSE_LIVE_TV_PRODUCT_AVAILABLE";
    private static final String READ_AVAILABLE_PRODUCTS_INTERVAL = "READ_AVAILABLE_PRODUCTS_INTERVAL";
    private static final String PAUSE_LIVE_TV_BUFFER = "PAUSE_LIVE_TV_BUFFER";
    private static final String READ_AVAILABLE_PRODUCTS_MAX_INTERVAL = "READ_AVAILABLE_PRODUCTS_MAX_INTERVAL";
    private static final String READ_AVAILABLE_PRODUCTS_CURRENT_INTERVAL = "READ_AVAILABLE_PRODUCTS_CURRENT_INTERVAL";
    private static final String FINISH_TIMESTAMP_READ_INTERVAL = "FINISH_TIMESTAMP_READ_INTERVAL";
    private static final String MAX_READ_INTERVAL_EXPAIRED = "MAX_READ_INTERVAL_EXPAIRED";
    private static final String LIVE_TV_OFFSET = "LIVE_TV_OFFSET";
    private static final String PAUSE_LIVE_TV_OFFSET = "PAUSE_LIVE_TV_OFFSET";
    private static final String PAUSE_LIVE_TV_HARMONIC_OFFSET = "PAUSE_LIVE_TV_HARMONIC_OFFSET";
    private static final String ENABLE_SERVER_SIDE_TSTVPL = "ENABLE_SERVER_SIDE_TSTVPL";
    private static final String MAX_EPG_FUTURE_MINUTES = "MAX_EPG_FUTURE_MINUTES";
    private static final String MAX_EPG_HISTORY_MINUTES = "MAX_EPG_HISTORY_MINUTES";

    private static final String HARMONIC_URL_MATCHING_PATTERN_ONE = "HARMONIC_URL_MATCHING_PATTERN_ONE";
    private static final String HARMONIC_URL_MATCHING_PATTERN_SECOND = "HARMONIC_URL_MATCHING_PATTERN_SECOND";
    private static final String DEFAULT_HARMONIC_URL_MATCHING_PATTERN = "vos360.video";

    private static final String RESTART_TV_PAUSED_TIME = "RESTART_TV_PAUSED_TIME";
    private static final String RECORDING_SORT_TYPE = "RECORDING_SORT_TYPE";

    private SharedPreferences sharedPreferences;
    /**
     * Set on the first get call; the typed accessors read and write through this shared instance
     * rather than through this, so every caller reaches the same store.
     */
    private static SharedPreferencesUtil sInstance;
    private Gson gson;

    /**
     * On the first call it builds the instance, opens the store in private mode and creates the
     * Gson used by the JSON helpers; later calls return the same object. App.get() must already
     * supply a context when this first runs.
     */
    public static SharedPreferencesUtil get() {
        if (sInstance == null) {
            sInstance = new SharedPreferencesUtil();
            sInstance.sharedPreferences = App.get().getSharedPreferences(ADVANCETV_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            sInstance.gson = new Gson();
        }
        return sInstance;
    }

    /**
     * Resets only the EPG channel filters, the chosen player languages, the finish timestamp, four
     * product availability flags and the expired-interval flag. Keys such as the lease ids,
     * restart TV availability, the offsets and the JSON objects keep their values.
     */
    public void clearSavedData() {
        if (sInstance == null) {
            sInstance = SharedPreferencesUtil.get();
        }
        SharedPreferencesUtil.get().saveBooleanValueForKey(EPG_CHANNELS_ONLY_SUBSCRIBED, false);
        SharedPreferencesUtil.get().saveBooleanValueForKey(EPG_CHANNELS_ONLY_HD, false);
        SharedPreferencesUtil.get().saveBooleanValueForKey(EPG_CHANNELS_ONLY_FAVOURITES, false);

        // Putting null for a string key removes it from SharedPreferences, so a later read returns
        // the caller's default, which is an empty string for the one-argument getter.
        SharedPreferencesUtil.get().saveStringValueForKey(PLAYER_SELECTED_AUDIO_LANGUAGE, null);
        SharedPreferencesUtil.get().saveStringValueForKey(PLAYER_SELECTED_TEXT_LANGUAGE, null);

        // -1 matches the default of getLongValueForKey, so the reset value reads the same as a key
        // that was never saved.
        SharedPreferencesUtil.get().saveLongValueForKey(FINISH_TIMESTAMP_READ_INTERVAL, -1);

        SharedPreferencesUtil.get().saveBooleanValueForKey(PAUSE_LIVE_TV_AVAILABLE, false);
        SharedPreferencesUtil.get().saveBooleanValueForKey(CUTV_PRODUCT_AVAILABLE, false);
        SharedPreferencesUtil.get().saveBooleanValueForKey(NDVR_PRODUCT_AVAILABLE, false);
        SharedPreferencesUtil.get().saveBooleanValueForKey(VOD_PRODUCT_AVAILABLE, false);

        SharedPreferencesUtil.get().saveBooleanValueForKey(MAX_READ_INTERVAL_EXPAIRED, false);
    }

    /**
     * SharedPreferences holds registered listeners weakly, so the caller must keep its own
     * reference to the listener or callbacks can stop once it is garbage collected.
     */
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        sInstance.sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        sInstance.sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Returns false both for a saved false and for a key that was never written.
     */
    public boolean getBooleanValueForKey(final String key) {
        if (sInstance == null) {
            sInstance = SharedPreferencesUtil.get();
        }
        return sInstance.sharedPreferences.getBoolean(key, false);
    }

    public void saveBooleanValueForKey(final String key, boolean value) {
        if (sInstance == null) {
            sInstance = SharedPreferencesUtil.get();
        }
        SharedPreferences.Editor editor = sInstance.sharedPreferences.edit();
        editor.putBoolean(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read straight after sees the new value, but no success or failure is reported back.
        editor.apply();
    }

    public void saveStringValueForKey(final String key, String value) {
        if (sInstance == null) {
            sInstance = SharedPreferencesUtil.get();
        }
        SharedPreferences.Editor editor = sInstance.sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * An unset key reads as an empty string, which the JSON readers below treat as nothing stored.
     */
    public String getStringValueForKey(final String key) {
        return getStringValueForKey(key, "");
    }

    /**
     * defaultValue is returned only when the key is absent; a saved empty string comes back as is.
     */
    public String getStringValueForKey(final String key, final String defaultValue) {
        if (sInstance == null) {
            sInstance = SharedPreferencesUtil.get();
        }
        return sInstance.sharedPreferences.getString(key, defaultValue);
    }

    public void saveLongValueForKey(final String key, long value) {
        if (sInstance == null) {
            sInstance = SharedPreferencesUtil.get();
        }
        SharedPreferences.Editor editor = sInstance.sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void saveIntValueForKey(final String key, int value) {
        if (sInstance == null) {
            sInstance = SharedPreferencesUtil.get();
        }
        SharedPreferences.Editor editor = sInstance.sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * -1 is the "not set" marker that the validity checks below rely on, so a stored -1 cannot be
     * told apart from a missing key.
     */
    public long getLongValueForKey(final String key) {
        if (sInstance == null) {
            sInstance = SharedPreferencesUtil.get();
        }
        return sInstance.sharedPreferences.getLong(key, -1);
    }

    /**
     * Same -1 default as the long getter; isMsoPropertiesValid and isReadIntervalValid depend on
     * it.
     */
    public int getIntValueForKey(final String key) {
        if (sInstance == null) {
            sInstance = SharedPreferencesUtil.get();
        }
        return sInstance.sharedPreferences.getInt(key, -1);
    }

    /**
     * The map is written as a JSON object string, for example {"a":"1"}, which loadMapForKey turns
     * back into a map.
     */
    public void saveMapForKey(final String key, Map<String, String> map) {
        LOG.d(" -- shared prefs saving device info --- " + map);
        saveStringValueForKey(key, new JSONObject(map).toString());
    }

    /**
     * Always returns a new HashMap. It is empty when the key is unset, and any parse or cast
     * failure is caught and logged, leaving only the entries read before the failure.
     */
    public Map<String, String> loadMapForKey(final String key) {
        Map<String, String> map = new HashMap<>();
        try {
            String configJson = getStringValueForKey(key);
            // An unset key comes back as an empty string, which is replaced with "{}" so the parse
            // below yields an empty map instead of throwing.
            if (TextUtils.isEmpty(configJson)) {
                configJson = new JSONObject().toString();
            }
            JSONObject jsonObject = new JSONObject(configJson);
            Iterator<String> keysItr = jsonObject.keys();
            while (keysItr.hasNext()) {
                String keyItem = keysItr.next();
                // Each value must be a JSON string; a number or nested object fails this cast with
                // ClassCastException, which the catch below absorbs.
                String value = (String) jsonObject.get(keyItem);
                map.put(keyItem, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LOG.d(" -- shared prefs retrieving device info --- " + map);
        return map;
    }

    /**
     * Parses one map entry as an int. It returns -1 for a null map, a missing or null value, or
     * text that is not a number: "42" gives 42, "abc" gives -1.
     */
    public int getIntValueFromMap(Map<String, String> map, final String key) {
        if (map == null) {
            return -1;
        }
        if (map.get(key) == null) {
            return -1;
        }
        try {
            return Integer.parseInt(map.get(key));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Long counterpart of getIntValueFromMap with the same -1 fallbacks; "9999999999" parses here,
     * although it is too large for the int version.
     */
    public long getLongValueFromMap(Map<String, String> map, final String key) {
        if (map == null) {
            return -1;
        }
        if (map.get(key) == null) {
            return -1;
        }
        try {
            return Long.parseLong(map.get(key));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public void saveRegisterCoamResponse(RegisterCoamResponse response) {
        saveStringValueForKey(REGISTER_COAM_RESPONSE, gson.toJson(response));
    }

    /**
     * Restores the stored response with Gson. An empty stored string makes Gson return null, and
     * any exception is logged and also gives null.
     */
    public RegisterCoamResponse getRegisterCoamResponse() {
        try {
            String responseString = getStringValueForKey(REGISTER_COAM_RESPONSE);
            return gson.fromJson(responseString, RegisterCoamResponse.class);
        } catch (Exception e) {
            LOG.e("Failed to restore RegisterCoamResponse");
        }
        return null;
    }

    /**
     * Reads, changes and writes back the stored response: the name is set only when a response was
     * restored, then the object is serialized again under the same key.
     */
    public void updateRegisterCoamResponseFriendlyName(String friendlyName) {
        RegisterCoamResponse response = getRegisterCoamResponse();
        if (response != null) {
            response.setFriendlyName(friendlyName);
        }
        saveRegisterCoamResponse(response);
    }

    public void saveBackdoorConfig(BackdoorConfig backdoorConfig) {
        saveStringValueForKey(BACKDOOR_CONFIG_DATA, gson.toJson(backdoorConfig));
    }

    /**
     * Gson returns null when nothing was saved; only JsonSyntaxException is caught here, so any
     * other failure reaches the caller.
     */
    public BackdoorConfig getBackdoorConfig() {
        String backdoorConfigString = getStringValueForKey(BACKDOOR_CONFIG_DATA);
        BackdoorConfig config = null;
        try {
            config = gson.fromJson(backdoorConfigString, BackdoorConfig.class);
        } catch (JsonSyntaxException e) {
            LOG.d("Json syntax exception during restoring user session data");
        }
        return config;
    }

    /**
     * Writes each filter flag under its own key, as three separate apply calls; filters must not
     * be null.
     */
    public void saveChannelFilters(EpgChannelFilters filters) {
        SharedPreferencesUtil
                .get()
                .saveBooleanValueForKey(EPG_CHANNELS_ONLY_FAVOURITES, filters.isOnlyFavourites());
        SharedPreferencesUtil
                .get()
                .saveBooleanValueForKey(EPG_CHANNELS_ONLY_SUBSCRIBED, filters.isOnlySubscribedChannels());
        SharedPreferencesUtil
                .get()
                .saveBooleanValueForKey(EPG_CHANNELS_ONLY_HD, filters.isOnlyHDChannels());
    }

    /**
     * Rebuilds the filters from the three flags written by saveChannelFilters; an unset flag reads
     * as false, so with nothing saved every filter is off.
     */
    public EpgChannelFilters getEpgChannelFilters() {
        EpgChannelFilters filters = new EpgChannelFilters();
        filters.setOnlyFavourites(SharedPreferencesUtil.get()
                .getBooleanValueForKey(EPG_CHANNELS_ONLY_FAVOURITES));
        filters.setOnlySubscribedChannels(SharedPreferencesUtil.get()
                .getBooleanValueForKey(EPG_CHANNELS_ONLY_SUBSCRIBED));
        filters.setOnlyHDChannels(SharedPreferencesUtil.get()
                .getBooleanValueForKey(EPG_CHANNELS_ONLY_HD));
        return filters;
    }

    /**
     * Same Gson restore as getRegisterCoamResponse: the result is null when nothing is stored or
     * when deserialization throws.
     */
    public ThemeConfig getThemeConfig() {
        try {
            String configString = getStringValueForKey(THEME_CONFIG);
            return gson.fromJson(configString, ThemeConfig.class);
        } catch (Exception e) {
            LOG.e("Failed to restore ThemeConfig");
        }
        return null;
    }

    public void saveThemeConfig(ThemeConfig config) {
        saveStringValueForKey(THEME_CONFIG, gson.toJson(config));
    }

    /**
     * Returns an empty string when no lease id has been saved.
     */
    public String getTvLastLeaseId() {
        return getStringValueForKey(LAST_LEASE_ID);
    }

    public void saveLastTvLeaseId(final String leaseId) {
        saveStringValueForKey(LAST_LEASE_ID, leaseId);
    }

    public String getVodLastLeaseId() {
        return getStringValueForKey(LAST_VOD_LEASE_ID);
    }

    public void saveLastVodLeaseId(final String leaseId) {
        saveStringValueForKey(LAST_VOD_LEASE_ID, leaseId);
    }


    /**
     * Copies the stored counter into ReportSequenceNumber, setting -1 if none was ever saved.
     * updateReportSequenceNumber writes the current counter back, so a changed counter persists
     * only after update runs.
     */
    public void loadReportSequenceNumber() {
        ReportSequenceNumber.setNumber(getLongValueForKey(REPORT_SEQUENCE_NUMBER));
    }

    public void updateReportSequenceNumber() {
        saveLongValueForKey(REPORT_SEQUENCE_NUMBER, ReportSequenceNumber.getNumber());
    }

    public void savePauseLiveTvBuffer(int buffer) {
        saveIntValueForKey(PAUSE_LIVE_TV_BUFFER, buffer);
    }

    public int getPauseLiveTvBuffer() {
        return getIntValueForKey(PAUSE_LIVE_TV_BUFFER);
    }

    public void saveReadAvailableProductsInterval(int interval) {
        saveIntValueForKey(READ_AVAILABLE_PRODUCTS_INTERVAL, interval);
    }

    public int getReadAvailableProductsInterval() {
        return getIntValueForKey(READ_AVAILABLE_PRODUCTS_INTERVAL);
    }

    public void saveReadAvailableProductsMaxInterval(int interval) {
        saveIntValueForKey(READ_AVAILABLE_PRODUCTS_MAX_INTERVAL, interval);
    }

    public int getReadAvailableProductsMaxInterval() {
        return getIntValueForKey(READ_AVAILABLE_PRODUCTS_MAX_INTERVAL);
    }

    public void saveFinishTimestampReadInterval(long interval) {
        saveLongValueForKey(FINISH_TIMESTAMP_READ_INTERVAL, interval);
    }

    public long getFinishTimestampReadInterval() {
        return getLongValueForKey(FINISH_TIMESTAMP_READ_INTERVAL);
    }

    public void saveReadAvailableProductsCurrentInterval(long interval) {
        saveLongValueForKey(READ_AVAILABLE_PRODUCTS_CURRENT_INTERVAL, interval);
    }

    public long getReadAvailableProductsCurrentInterval() {
        return getLongValueForKey(READ_AVAILABLE_PRODUCTS_CURRENT_INTERVAL);
    }

    public void saveIsPauseLiveTvAvailableValue(boolean isAvailable) {
        saveBooleanValueForKey(PAUSE_LIVE_TV_AVAILABLE, isAvailable);
    }

    public boolean isPauseLiveTvAvailable() {
        return getBooleanValueForKey(PAUSE_LIVE_TV_AVAILABLE);
    }

    public void saveIsMaxReadIntervalExpired(boolean isExpired) {
        saveBooleanValueForKey(MAX_READ_INTERVAL_EXPAIRED, isExpired);
    }

    public boolean isMaxReadIntervalExpired() {
        return getBooleanValueForKey(MAX_READ_INTERVAL_EXPAIRED);
    }

    /**
     * Takes seconds and stores milliseconds, so 30 becomes 30 000; getLiveTvOffset returns the
     * millisecond value, or -1 if nothing was saved.
     */
    public void saveLiveTvOffset(int offset) {
        saveLongValueForKey(LIVE_TV_OFFSET, TimeUnit.SECONDS.toMillis(offset));
    }

    public long getLiveTvOffset() {
        return getLongValueForKey(LIVE_TV_OFFSET);
    }

    public void savePauseLiveTvOffset(int offset) {
        saveLongValueForKey(PAUSE_LIVE_TV_OFFSET, TimeUnit.SECONDS.toMillis(offset));
    }

    public long getPauseLiveTvOffset() {
        return getLongValueForKey(PAUSE_LIVE_TV_OFFSET);
    }

    /**
     * Unlike the other two offsets, this value is stored as given, with no seconds-to-milliseconds
     * conversion.
     */
    public void savePauseLiveTvHarmonicOffset(int offset) {
        saveLongValueForKey(PAUSE_LIVE_TV_HARMONIC_OFFSET, offset);
    }

    public long getPauseLiveTvHarmonicOffset() {
        return getLongValueForKey(PAUSE_LIVE_TV_HARMONIC_OFFSET);
    }

    public void saveEnableServerSideTSTVPL(boolean isServerSideTstvpl) {
        saveBooleanValueForKey(ENABLE_SERVER_SIDE_TSTVPL, isServerSideTstvpl);
    }

    public boolean isEnableServerSideTSTVPL() {
        return getBooleanValueForKey(ENABLE_SERVER_SIDE_TSTVPL);
    }

    public void saveHarmonicUrlMatchingPatternOne(String url) {
        saveStringValueForKey(HARMONIC_URL_MATCHING_PATTERN_ONE, url);
    }

    public String getHarmonicUrlMatchingPatternOne() {
        return getStringValueForKey(HARMONIC_URL_MATCHING_PATTERN_ONE);
    }

    public void saveHarmonicUrlMatchingPatternSecond(String url) {
        saveStringValueForKey(HARMONIC_URL_MATCHING_PATTERN_SECOND, url);
    }

    public String getHarmonicUrlMatchingPatternSecond() {
        return getStringValueForKey(HARMONIC_URL_MATCHING_PATTERN_SECOND);
    }

    /**
     * True only when the harmonic offset, pause offset and buffer have all been saved, judged by
     * none of them reading as the -1 default.
     */
    public boolean isMsoPropertiesValid() {
        return getPauseLiveTvHarmonicOffset() != -1 && getPauseLiveTvOffset() != -1 && getPauseLiveTvBuffer() != -1;
    }

    /**
     * Both intervals must be positive. An unset key (-1) or a saved 0 makes this false: an
     * interval of 60 with a max of 0 gives false.
     */
    public boolean isReadIntervalValid() {
        return getReadAvailableProductsInterval() != -1 && getReadAvailableProductsInterval() > 0
                && getReadAvailableProductsMaxInterval() != -1 && getReadAvailableProductsMaxInterval() > 0;
    }

    /**
     * Both patterns must be non-empty; an unset key reads as an empty string and fails the check.
     */
    public boolean isHarmonicUrlMatchingPatternValid() {
        return !TextUtils.isEmpty(getHarmonicUrlMatchingPatternOne())
                && !TextUtils.isEmpty(getHarmonicUrlMatchingPatternSecond());
    }

    /**
     * The Boolean is auto-unboxed when saved, so passing null throws NullPointerException.
     */
    public void setCatchUpTvAvailable(Boolean isAvailable) {
        saveBooleanValueForKey(CUTV_PRODUCT_AVAILABLE, isAvailable);
    }

    public boolean isCatchUpTvProductAvailable() {
        return getBooleanValueForKey(CUTV_PRODUCT_AVAILABLE);
    }

    public void setNDVRAvailable(Boolean isAvailable) {
        saveBooleanValueForKey(NDVR_PRODUCT_AVAILABLE, isAvailable);
    }

    public boolean isNDVRProductAvailable() {
        return getBooleanValueForKey(NDVR_PRODUCT_AVAILABLE);
    }

    public void setRestartTvAvailable(Boolean isAvailable) {
        saveBooleanValueForKey(RESTART_TV_PRODUCT_AVAILABLE, isAvailable);
    }

    public boolean isRestartTvProductAvailable() {
        return getBooleanValueForKey(RESTART_TV_PRODUCT_AVAILABLE);
    }

    public void setVodAvailable(Boolean isAvailable) {
        saveBooleanValueForKey(VOD_PRODUCT_AVAILABLE, isAvailable);
    }

    public boolean isVodProductAvailable() {
        return getBooleanValueForKey(VOD_PRODUCT_AVAILABLE);
    }

    public void saveRestartTvPausedTimeInMills(long timeInMills) {
        saveLongValueForKey(RESTART_TV_PAUSED_TIME, timeInMills);
    }

    public long getRestartTvPausedTimeInMills() {
        return getLongValueForKey(RESTART_TV_PAUSED_TIME);
    }

    public void saveRecordingSortType(int type) {
        saveIntValueForKey(RECORDING_SORT_TYPE, type);
    }

    public int getRecordingSortType() {
        return getIntValueForKey(RECORDING_SORT_TYPE);
    }

    public void saveMaxEPGFutureMinutes(int minutes) {
        saveIntValueForKey(MAX_EPG_FUTURE_MINUTES, minutes);
    }

    /**
     * Falls back to 20160 minutes (14 days) when the value is unset (-1) or not positive, so a
     * saved 0 also gets the fallback.
     */
    public int getMaxEPGFutureMinutes() {
        int minutes = getIntValueForKey(MAX_EPG_FUTURE_MINUTES);
        if (minutes <= 0) {
            minutes = 20160;
        }
        return minutes;
    }

    public void saveMaxEPGHistoryMinutes(int minutes) {
        saveIntValueForKey(MAX_EPG_HISTORY_MINUTES, minutes);
    }

    /**
     * Same fallback rule, using 10800 minutes (7.5 days) for unset or non-positive values.
     */
    public int getMaxEPGHistoryMinutes() {
        int minutes = getIntValueForKey(MAX_EPG_HISTORY_MINUTES);
        if (minutes <= 0) {
            minutes = 10800;
        }
        return minutes;
    }

}
