/*
 * Keeps each user's PIN lockout state, a locked time and a PIN entry count, as strings in a map
 * saved under the user name through SharedPreferencesUtil.
 */
package com.rentaria.elevate.mobile.utils;

import java.util.HashMap;
import java.util.Map;

public class PinUtils {

    public static void setLockedTime(String userName, long lockedTime) {
        // Builds a new map instead of loading the stored one, so the saved map holds only the
        // locked time.
        Map<String, String> parconMap = new HashMap<String, String>();
        parconMap.put("ACCOUNT_USER_LOCKED_TIME", String.valueOf(lockedTime));
        SharedPreferencesUtil.get().saveMapForKey(userName, parconMap);
    }

    public static void updateUserPinEntryTimes(String userName, int updatedLockTimes) {
        Map<String, String> parconMap = SharedPreferencesUtil.get().loadMapForKey(userName);
        parconMap.put("ACCOUNT_USER_PIN_ENTRY_TIMES", String.valueOf(updatedLockTimes));
        SharedPreferencesUtil.get().saveMapForKey(userName, parconMap);
    }

    public static int getUserPinEntryTimes(String userName) {
        String key = "ACCOUNT_USER_PIN_ENTRY_TIMES";
        Map<String, String> parconMap = SharedPreferencesUtil.get().loadMapForKey(userName);
        int count = SharedPreferencesUtil.get().getIntValueFromMap(parconMap, key);
        // Negative stored counts are returned as 0.
        if (count < 0) {
            count = 0;
        }
        return count;
    }

    public static long getLockedTime(String userName) {
        Map<String, String> parconMap = SharedPreferencesUtil.get().loadMapForKey(userName);
        return SharedPreferencesUtil.get().getLongValueFromMap(parconMap, "ACCOUNT_USER_LOCKED_TIME");
    }

    public static void resetBlock(String userName) {
        // Runs first because it saves a map holding only the locked time; the next call loads that
        // map and adds the zero count.
        setLockedTime(userName, 0);
        updateUserPinEntryTimes(userName, 0);
    }
}
