/*
 * Process-wide Android application that sets up logging, analytics, dependency injection and
 * branding at startup, then hands these out through a static accessor. In onCreate the static
 * instance is set first, logging and the Firebase Analytics instance come next, and the injected
 * fields are filled before anything that needs them is built. The available-products timer and
 * this class are both attached to the process lifecycle. This class posts active and inactive ops
 * metrics on process start and stop. An activity-callback detector starts and stops branding when
 * the app goes to the foreground or background. getEventHandlers supplies the single report
 * handler, which forwards each event record to Firebase Analytics.
 */
package com.rentaria.elevate.mobile;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.rentaria.elevate.mobile.analytics.AnalyticsDataManager;
import com.rentaria.elevate.mobile.analytics.MetricOpsEvent;
import com.rentaria.elevate.mobile.authentication.AccountAuthenticator;
import com.rentaria.elevate.mobile.di.AppComponent;
import com.rentaria.elevate.mobile.epg.misc.TVDBHelper;
import com.rentaria.elevate.mobile.logging.AdvanceTVReleaseTree;
import com.caldelio.player.logging.TimberLogger;
import com.rentaria.elevate.mobile.logging.report.EventHandler;
import com.rentaria.elevate.mobile.logging.report.EventRecord;
import com.rentaria.elevate.mobile.logging.report.Log;
import com.rentaria.elevate.mobile.mvp.interactor.AvailableProductInteractor;
import com.rentaria.elevate.mobile.utils.AppSwitchDetector;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.rentaria.elevate.mobile.utils.branding.BrandingUtil;
import com.rentaria.elevate.mobile.utils.timer.AvailableProductsTimerEvent;
import com.rentaria.elevate.mobile.utils.web.PicassoImageLoader;
import com.google.firebase.analytics.FirebaseAnalytics;

import javax.inject.Inject;

import timber.log.Timber;

public class App extends MultiDexApplication implements AppSwitchDetector.AppSwitchListener, AppFactory, LifecycleEventObserver {

    private static final String TAG = App.class.getCanonicalName();
    @Inject
    PicassoImageLoader imageLoader;
    private BrandingUtil mBrandingUtil;
    private AvailableProductsTimerEvent mAvailableProductsTimerEvent;
    @Inject
    TVDBHelper mDbHelper;
    private static App sInstance;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Inject
    AccountAuthenticator mAuthenticator;
    @Inject
    AvailableProductInteractor availableProductInteractor;
    @Inject
    AnalyticsDataManager mAnalyticsDataManager;

    public App() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // get() returns null until this assignment runs, so any code that reads App.get() before
        // onCreate sees no instance.
        sInstance = this;

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Log.init(this, Log.Level.Info);
        SharedPreferencesUtil.get().loadReportSequenceNumber();

        Timber.plant(new AdvanceTVReleaseTree());
        new TimberLogger().logKPI("Application started.");

        // The injector must be initialised before inject(this). Every @Inject field stays null
        // until the next line, so the timer built below and onStateChanged both depend on this
        // order.
        AppComponent.Injector.init(this);
        AppComponent.Injector.getComponent().inject(this);
        // Both EPG channel filters are reset to false on every launch, so the HD-only and
        // subscribed-only choices never carry over a process restart.
        SharedPreferencesUtil.get().saveBooleanValueForKey("EPG_CHANNELS_ONLY_HD", false);
        SharedPreferencesUtil.get().saveBooleanValueForKey("EPG_CHANNELS_ONLY_SUBSCRIBED", false);
        mBrandingUtil = new BrandingUtil(this);

        // The timer is built from the injected interactor and authenticator. Observing the process
        // lifecycle lets it react to the whole app starting and stopping, not to single
        // activities.
        mAvailableProductsTimerEvent = new AvailableProductsTimerEvent(availableProductInteractor, mAuthenticator);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(mAvailableProductsTimerEvent);
        // Registering this routes process ON_START and ON_STOP to onStateChanged below.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // The detector is given this app as its listener, which is how onAppForegrounded and
        // onAppBackgrounded get called. mBrandingUtil is created above, so it is never null in
        // those callbacks.
        registerActivityLifecycleCallbacks(new AppSwitchDetector(this));
    }

    public static App get() {
        return sInstance;
    }

    /**
     * This reads the static injector component rather than a field, so it is valid only once
     * onCreate has run AppComponent.Injector.init.
     */
    public AppComponent getAppComponent() {
        return AppComponent.Injector.getComponent();
    }

    public PicassoImageLoader getImageLoader() {
        return imageLoader;
    }

    public TVDBHelper getDbHelper() {
        return mDbHelper;
    }

    public BrandingUtil getBrandingUtil() {
        return mBrandingUtil;
    }

    /** The periodic product read, which the start flow hands the login's read to. */
    public AvailableProductsTimerEvent getAvailableProductsTimerEvent() {
        return mAvailableProductsTimerEvent;
    }

    // AppSwitchListener

    @Override
    public void onAppForegrounded() {
        mBrandingUtil.start();
    }

    @Override
    public void onAppBackgrounded() {
        mBrandingUtil.stop();
    }

    // LifecycleEventObserver

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Only process start and stop post a metric; every other lifecycle event is ignored.
        if (event == Lifecycle.Event.ON_START) {
            mAnalyticsDataManager.postOpsMetric(MetricOpsEvent.METRIC_OPS_APP_ACTIVE);
        } else if (event == Lifecycle.Event.ON_STOP) {
            mAnalyticsDataManager.postOpsMetric(MetricOpsEvent.METRIC_OPS_APP_INACTIVE);
        }
    }

    // AppFactory

    @Override
    public EventHandler[] getEventHandlers() {
        // There is one handler, and it accepts every level: enabled and canLog are always true.
        // Batch size and period are both 0.
        return new EventHandler[]{ new EventHandler() {
            private Log.Level mLevel = Log.Level.Verbose;

            @Override
            public String getId() {
                return "Firebase";
            }

            @Override
            public boolean enabled() {
                return true;
            }

            @Override
            public void sendEvent(EventRecord event) {
                // The debug tag is the canonical class name plus "/Firebase". The record's name
                // and details then go straight to Firebase logEvent.
                android.util.Log.d(TAG + "/" + getId(), "Event: " + event);
                mFirebaseAnalytics.logEvent(event.getName(), event.getDetails());
            }

            @Override
            public int getBatchSize() {
                return 0;
            }

            @Override
            public long getBatchPeriod() {
                return 0;
            }

            @Override
            public boolean canLog(Log.Level level) {
                return true;
            }
        }};
    }

}
