package com.caldelio.player.player.base.bookmark;

import android.content.Context;
import android.content.SharedPreferences;

import com.caldelio.player.logging.LOG;
import com.caldelio.player.player.base.PLTVBookMark;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.concurrent.TimeUnit;

/**
 * Holds the app's one current bookmark and keeps it in preferences, so that a details page can
 * offer to resume what was watched last, also after a restart of the app. Without a bookmark it
 * holds an {@link EmptyBookMark}, never null. Changes made on the bookmark itself are stored by
 * {@link #save()}; setting or creating one stores it at once.
 */
public class BookMarkUtils {

    private static final String PREFERENCES = "BOOKMARK_UTILS_PREF";
    private static final String KEY_TYPE = "type";
    private static final String KEY_BOOKMARK = "bookmark";

    private static final String TYPE_PLTV = "PLTV";
    private static final String TYPE_CATCH_UP = "CUTV";
    private static final String TYPE_RESTART = "SOTV";

    private static BookMarkUtils sInstance;

    private final Context mContext;
    private final SharedPreferences mPreferences;
    private final Gson mGson = new Gson();
    private BaseBookMark mBookMark;

    private BookMarkUtils(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        mBookMark = load();
    }

    /**
     * The instance of the application that context belongs to.
     */
    public static synchronized BookMarkUtils getInstance(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != application) {
            sInstance = new BookMarkUtils(application);
        }
        return sInstance;
    }

    public synchronized BaseBookMark getBookMark() {
        return mBookMark;
    }

    /**
     * Makes bookMark the current bookmark and stores it; null stands for none.
     */
    public synchronized void setBookMark(BaseBookMark bookMark) {
        mBookMark = bookMark != null ? bookMark : new EmptyBookMark();
        save();
    }

    /**
     * Drops the current bookmark, so nothing is offered for resuming.
     */
    public void clear() {
        setBookMark(new EmptyBookMark());
    }

    /**
     * Moves the current bookmark to another media of its channel, e.g. the programme that now airs.
     */
    public synchronized void setMediaId(String mediaId) {
        mBookMark.setMediaId(mediaId);
        save();
    }

    /**
     * @param pauseLiveTvBuffer the pause live TV buffer in minutes
     */
    public void createPLTVBookmark(String channelId, String mediaId, int pauseLiveTvBuffer) {
        setBookMark(new PLTVBookMark(channelId, mediaId, TimeUnit.MINUTES.toMillis(pauseLiveTvBuffer)));
    }

    public void createCatchUpBookMark(String channelId, String mediaId, long catchUpDuration, long startTime, long endTime) {
        setBookMark(new CatchUpBookMark(channelId, mediaId, catchUpDuration, startTime, endTime));
    }

    /**
     * @param pausedTimeMillis how long the restarted programme may stay paused once off air
     */
    public void createRestartTvBookMark(String channelId, String mediaId, long pausedTimeMillis, long startTime, long endTime) {
        setBookMark(new RestartTvBookMark(channelId, mediaId, pausedTimeMillis, startTime, endTime));
    }

    /**
     * Stores the current bookmark with its present values.
     */
    public synchronized void save() {
        String type = typeOf(mBookMark);
        if (type == null) {
            mPreferences.edit().remove(KEY_TYPE).remove(KEY_BOOKMARK).apply();
        } else {
            mPreferences.edit().putString(KEY_TYPE, type).putString(KEY_BOOKMARK, mGson.toJson(mBookMark)).apply();
        }
    }

    private BaseBookMark load() {
        String type = mPreferences.getString(KEY_TYPE, null);
        String json = mPreferences.getString(KEY_BOOKMARK, null);
        Class<? extends BaseBookMark> bookMarkClass = classOf(type);
        if (bookMarkClass != null && json != null) {
            try {
                BaseBookMark bookMark = mGson.fromJson(json, bookMarkClass);
                if (bookMark != null) {
                    return bookMark;
                }
            } catch (JsonParseException e) {
                LOG.w("Unreadable bookmark dropped: " + json);
            }
        }
        return new EmptyBookMark();
    }

    private static String typeOf(BaseBookMark bookMark) {
        if (bookMark instanceof PLTVBookMark) {
            return TYPE_PLTV;
        } else if (bookMark instanceof CatchUpBookMark) {
            return TYPE_CATCH_UP;
        } else if (bookMark instanceof RestartTvBookMark) {
            return TYPE_RESTART;
        }
        return null;
    }

    private static Class<? extends BaseBookMark> classOf(String type) {
        if (TYPE_PLTV.equals(type)) {
            return PLTVBookMark.class;
        } else if (TYPE_CATCH_UP.equals(type)) {
            return CatchUpBookMark.class;
        } else if (TYPE_RESTART.equals(type)) {
            return RestartTvBookMark.class;
        }
        return null;
    }
}
