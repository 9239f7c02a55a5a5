package com.rentaria.elevate.mobile.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells the listener when the app as a whole comes to the foreground (its first activity starts)
 * and goes to the background (its last started activity stops). An activity that is stopped only
 * to be recreated for a configuration change, such as a rotation, does not count as leaving.
 */
public class AppSwitchDetector implements Application.ActivityLifecycleCallbacks {

    public interface AppSwitchListener {
        void onAppForegrounded();

        void onAppBackgrounded();
    }

    private final AppSwitchListener mListener;
    private int mStartedActivities;
    private boolean mChangingConfigurations;

    public AppSwitchDetector(AppSwitchListener listener) {
        mListener = listener;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedActivities++;
        if (mStartedActivities == 1 && !mChangingConfigurations) {
            mListener.onAppForegrounded();
        }
        mChangingConfigurations = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStartedActivities--;
        mChangingConfigurations = activity.isChangingConfigurations();
        if (mStartedActivities == 0 && !mChangingConfigurations) {
            mListener.onAppBackgrounded();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
