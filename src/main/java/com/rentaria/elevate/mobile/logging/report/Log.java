package com.rentaria.elevate.mobile.logging.report;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.rentaria.elevate.mobile.AppFactory;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Report log: tagged messages (d, e) go to Timber, events go to the application's event
 * handlers. Nothing below the level given to init() is logged or reported, and no event is
 * reported before init().
 */
public final class Log {

    public enum Level {
        Verbose, Debug, Info, Warning, Error
    }

    /**
     * Detail key of the sequence number that every reported event carries.
     */
    private static final String KEY_SEQUENCE = "seq";

    private static Level sLevel = Level.Info;

    private static final List<Batch> sBatches = new ArrayList<>();

    private static Handler sMainHandler;

    private Log() {
    }

    /**
     * Takes the event handlers of the application, which must be an AppFactory.
     */
    public static synchronized void init(Context context, Level level) {
        sLevel = level;
        sMainHandler = new Handler(Looper.getMainLooper());
        sBatches.clear();
        Context application = context.getApplicationContext();
        if (application instanceof AppFactory) {
            for (EventHandler handler : ((AppFactory) application).getEventHandlers()) {
                sBatches.add(new Batch(handler));
            }
        }
    }

    public static void d(String tag, String message) {
        if (isLoggable(Level.Debug)) {
            Timber.tag(tag).d(message);
        }
    }

    public static void e(String tag, Throwable t) {
        if (isLoggable(Level.Error)) {
            Timber.tag(tag).e(t);
        }
    }

    /**
     * Numbers the event and hands it to every enabled handler that accepts the level.
     */
    public static synchronized void event(Level level, String name, Bundle details) {
        if (!isLoggable(level) || sBatches.isEmpty()) {
            return;
        }
        details.putLong(KEY_SEQUENCE, ReportSequenceNumber.next());
        SharedPreferencesUtil.get().updateReportSequenceNumber();
        EventRecord record = new EventRecord(name, details);
        for (Batch batch : sBatches) {
            batch.add(level, record);
        }
    }

    private static boolean isLoggable(Level level) {
        return level.ordinal() >= sLevel.ordinal();
    }

    /**
     * The events waiting for one handler. Guarded by the Log class lock.
     */
    private static final class Batch implements Runnable {

        private final EventHandler mHandler;
        private final List<EventRecord> mPending = new ArrayList<>();
        private boolean mFlushPosted;

        Batch(EventHandler handler) {
            mHandler = handler;
        }

        void add(Level level, EventRecord record) {
            if (!mHandler.enabled() || !mHandler.canLog(level)) {
                return;
            }
            mPending.add(record);
            if (mPending.size() >= mHandler.getBatchSize()) {
                flush();
            } else if (mHandler.getBatchPeriod() > 0 && !mFlushPosted) {
                mFlushPosted = true;
                sMainHandler.postDelayed(this, mHandler.getBatchPeriod());
            }
        }

        /**
         * The batch period has passed.
         */
        @Override
        public void run() {
            synchronized (Log.class) {
                mFlushPosted = false;
                flush();
            }
        }

        private void flush() {
            List<EventRecord> events = new ArrayList<>(mPending);
            mPending.clear();
            for (EventRecord event : events) {
                mHandler.sendEvent(event);
            }
        }
    }
}
