package com.rentaria.elevate.mobile.utils.timer;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.caldelio.player.logging.LOG;
import com.rentaria.elevate.mobile.authentication.AccountAuthenticator;
import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.mvp.interactor.AvailableProductInteractor;
import com.rentaria.elevate.mobile.ui.startup.actions.GetAvailableProducts;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Reads the subscribed products again, every read interval of the user properties, while the app
 * is in the foreground (observer of the process lifecycle: ON_START starts, ON_STOP stops) and a
 * user is logged in. The product flags of SharedPreferencesUtil follow each result.
 * <p>
 * Intervals are in seconds. A failed read is retried after twice the current interval, up to the
 * max read interval; when a read fails at the max interval, the stored entitlements have expired:
 * every product flag is cleared and the expiry flag set, until a read succeeds again. The time of
 * the next read is saved, so a restart of the app keeps the schedule.
 */
public class AvailableProductsTimerEvent implements LifecycleEventObserver {

    private final AvailableProductInteractor mInteractor;
    private final AccountAuthenticator mAuthenticator;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mReadTask = new Runnable() {
        @Override
        public void run() {
            readAvailableProducts();
        }
    };
    private GetAvailableProducts mGetAvailableProducts;

    public AvailableProductsTimerEvent(AvailableProductInteractor interactor, AccountAuthenticator authenticator) {
        mInteractor = interactor;
        mAuthenticator = authenticator;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            start();
        } else if (event == Lifecycle.Event.ON_STOP) {
            stop();
        }
    }

    /**
     * Reads at the saved time of the next read, or at once when that time has passed or none is
     * saved.
     */
    private void start() {
        stop();
        if (!canRead()) {
            return;
        }
        long delay = SharedPreferencesUtil.get().getFinishTimestampReadInterval() - System.currentTimeMillis();
        mHandler.postDelayed(mReadTask, Math.max(0, delay));
    }

    private void stop() {
        mHandler.removeCallbacks(mReadTask);
        if (mGetAvailableProducts != null) {
            mGetAvailableProducts.stop();
            mGetAvailableProducts = null;
        }
    }

    /**
     * Reading needs a logged-in user, whose properties gave valid intervals.
     */
    private boolean canRead() {
        return mAuthenticator.hasValidUserData() && SharedPreferencesUtil.get().isReadIntervalValid();
    }

    private void readAvailableProducts() {
        if (!canRead()) {
            return;
        }
        mGetAvailableProducts = new GetAvailableProducts(mInteractor);
        mGetAvailableProducts.execute(new BaseSubscriber<Map<ProductSubType, Boolean>>(null) {
            @Override
            public void onNext(Map<ProductSubType, Boolean> products) {
                super.onNext(products);
                onProductsRead(products);
            }

            @Override
            public void onError(Throwable e) {
                // Logged by BaseSubscriber.
                super.onError(e);
                onReadFailed();
            }
        });
    }

    /**
     * Saves the flags of a successful read and schedules the next read one read interval later;
     * the start flow passes its read after the login here too.
     */
    public void onProductsRead(Map<ProductSubType, Boolean> products) {
        SharedPreferencesUtil preferences = SharedPreferencesUtil.get();
        saveProducts(products);
        long interval = TimeUnit.SECONDS.toMillis(preferences.getReadAvailableProductsInterval());
        scheduleNextRead(interval);
    }

    /**
     * Schedules the next read after a failed one, the start flow's after the login too.
     */
    public void onReadFailed() {
        SharedPreferencesUtil preferences = SharedPreferencesUtil.get();
        long maxInterval = TimeUnit.SECONDS.toMillis(preferences.getReadAvailableProductsMaxInterval());
        long current = preferences.getReadAvailableProductsCurrentInterval();
        if (current <= 0) {
            current = TimeUnit.SECONDS.toMillis(preferences.getReadAvailableProductsInterval());
        }
        if (current >= maxInterval) {
            LOG.w("Available products not read within the max read interval: entitlements expired");
            saveProducts(false, false, false, false, false);
            preferences.saveIsMaxReadIntervalExpired(true);
        }
        scheduleNextRead(Math.min(current * 2, maxInterval));
    }

    /**
     * Saves the product flags of a successful read.
     */
    public static void saveProducts(Map<ProductSubType, Boolean> products) {
        saveProducts(Boolean.TRUE.equals(products.get(ProductSubType.PLTV)),
                Boolean.TRUE.equals(products.get(ProductSubType.CUTV)),
                Boolean.TRUE.equals(products.get(ProductSubType.RESTART_TV)),
                Boolean.TRUE.equals(products.get(ProductSubType.NDVR)),
                Boolean.TRUE.equals(products.get(ProductSubType.VOD)));
        SharedPreferencesUtil.get().saveIsMaxReadIntervalExpired(false);
    }

    private static void saveProducts(boolean pauseLiveTv, boolean catchUpTv, boolean restartTv, boolean ndvr, boolean vod) {
        SharedPreferencesUtil preferences = SharedPreferencesUtil.get();
        preferences.saveIsPauseLiveTvAvailableValue(pauseLiveTv);
        preferences.setCatchUpTvAvailable(catchUpTv);
        preferences.setRestartTvAvailable(restartTv);
        preferences.setNDVRAvailable(ndvr);
        preferences.setVodAvailable(vod);
    }

    private void scheduleNextRead(long delay) {
        mGetAvailableProducts = null;
        SharedPreferencesUtil.get().saveReadAvailableProductsCurrentInterval(delay);
        SharedPreferencesUtil.get().saveFinishTimestampReadInterval(System.currentTimeMillis() + delay);
        mHandler.removeCallbacks(mReadTask);
        mHandler.postDelayed(mReadTask, delay);
    }
}
