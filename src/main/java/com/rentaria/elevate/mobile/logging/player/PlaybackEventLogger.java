/*
 * Turns playout start, stop and failure into report events. Each public method picks a level (Info
 * for start and stop, Error for failure) and an event name, and report() gathers the asset and
 * player state into a Bundle for Log.event. The title placeholder is shared static state, so
 * setPlaceholder must run before the first report for its value to appear.
 */
package com.rentaria.elevate.mobile.logging.player;

import android.os.Bundle;
import android.text.TextUtils;

import com.caldelio.player.player.base.PlayerAdapter;
import com.rentaria.elevate.mobile.logging.report.Log;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;

/**
 * Reports the start, stop and failure of a playout as events, with the asset and the player
 * position.
 */
public final class PlaybackEventLogger {

    /**
     * Title reported for an asset without one.
     */
    private static String sPlaceholder = "";

    private PlaybackEventLogger() {
    }

    public static void setPlaceholder(String placeholder) {
        sPlaceholder = placeholder;
    }

    public static void playoutStarted(UserMediaInfo asset, PlayerAdapter player) {
        report(Log.Level.Info, "playout_started", asset, player);
    }

    public static void playoutStopped(UserMediaInfo asset, PlayerAdapter player) {
        report(Log.Level.Info, "playout_stopped", asset, player);
    }

    public static void playoutFailed(UserMediaInfo asset, PlayerAdapter player) {
        report(Log.Level.Error, "playout_failed", asset, player);
    }

    private static void report(Log.Level level, String name, UserMediaInfo asset, PlayerAdapter player) {
        Bundle details = new Bundle();
        String title = asset != null ? asset.title : null;
        // TextUtils.isEmpty is true for both null and an empty string, so a null asset or one with
        // an empty title reports the placeholder.
        details.putString("title", TextUtils.isEmpty(title) ? sPlaceholder : title);
        if (asset != null) {
            details.putString("media_id", asset.mediaID);
            details.putString("channel_id", asset.channelId);
        }
        if (player != null) {
            details.putLong("position_ms", player.getPosition());
            details.putBoolean("live", player.isLive());
        }
        Log.event(level, name, details);
    }
}
