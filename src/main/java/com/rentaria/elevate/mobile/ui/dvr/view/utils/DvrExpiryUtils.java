package com.rentaria.elevate.mobile.ui.dvr.view.utils;

import android.content.Context;

import com.rentaria.elevate.mobile.R;

import java.util.concurrent.TimeUnit;

/**
 * When a recording is deleted by the server, as the recording details show it.
 */
public final class DvrExpiryUtils {

    private DvrExpiryUtils() {
    }

    /**
     * @param secondsToExpiry as UserRecordingInfo.getTimeToExpirySec(): -1 without an expiry
     *                        time, 0 once expired
     * @return "" without an expiry time, "Expired", or the time left in whole days, else whole
     * hours, else minutes (at least one)
     */
    public static String formatExpiryText(Context context, long secondsToExpiry) {
        if (secondsToExpiry < 0) {
            return "";
        }
        if (secondsToExpiry == 0) {
            return context.getString(R.string.dvr_expired);
        }
        long days = TimeUnit.SECONDS.toDays(secondsToExpiry);
        if (days > 0) {
            return context.getResources().getQuantityString(R.plurals.dvr_expires_in_days, (int) days, (int) days);
        }
        long hours = TimeUnit.SECONDS.toHours(secondsToExpiry);
        if (hours > 0) {
            return context.getResources().getQuantityString(R.plurals.dvr_expires_in_hours, (int) hours, (int) hours);
        }
        long minutes = Math.max(1, TimeUnit.SECONDS.toMinutes(secondsToExpiry));
        return context.getResources().getQuantityString(R.plurals.dvr_expires_in_minutes, (int) minutes, (int) minutes);
    }
}
