package com.caldelio.player.player.base.bookmark;

import android.content.SharedPreferences;

import com.caldelio.player.logging.LOG;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Keeps the one {@link TSTVPlayBookmark} as JSON in the given preferences (the callers use the
 * "BOOKMARK_PREF" file).
 */
public class BookmarkStorage {

    private static final String KEY_BOOKMARK = "TSTV_PLAY_BOOKMARK";

    private final SharedPreferences mPreferences;
    private final Gson mGson = new Gson();

    public BookmarkStorage(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /**
     * @return the stored bookmark, or null when there is none or it cannot be read.
     */
    public TSTVPlayBookmark getBookmark() {
        String json = mPreferences.getString(KEY_BOOKMARK, null);
        if (json == null) {
            return null;
        }
        try {
            return mGson.fromJson(json, TSTVPlayBookmark.class);
        } catch (JsonParseException e) {
            LOG.w("Unreadable TSTV bookmark dropped: " + json);
            return null;
        }
    }

    /**
     * Replaces the stored bookmark.
     */
    public void putBookmark(TSTVPlayBookmark bookmark) {
        mPreferences.edit().putString(KEY_BOOKMARK, mGson.toJson(bookmark)).apply();
    }

    public void clearBookmark() {
        mPreferences.edit().remove(KEY_BOOKMARK).apply();
    }
}
