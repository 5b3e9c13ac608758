/*
 * Keeps a single count of started activities across the whole application, fed by the
 * Application's callbacks once this object is registered there. The count falling to zero reports
 * the background and rising from zero reports the foreground. The inBackground flag makes the two
 * events alternate. onActivityDestroyed undoes the registration, so each listener activity's
 * handler lives only as long as that activity.
 */
package com.telbero.android.lib.controller;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.telbero.android.lib.controller.Interface.ActivityLifecycleListener;

/**
 * Counts the started activities and tells the listener when the app goes to the background (the
 * last one stops) and comes back. It unregisters itself when its listener activity is destroyed.
 */
public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private final ActivityLifecycleListener listener;
    private int startedActivities;
    private boolean inBackground;

    public ActivityLifecycleHandler(ActivityLifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old count, so only a start from zero counts.
        // inBackground starts false, so the app's very first start reports no foreground event.
        if (startedActivities++ == 0 && inBackground) {
            inBackground = false;
            listener.onAppForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement example: with two started activities, one stop leaves 1 and reports
        // nothing; the second stop leaves 0 and reports the background.
        if (--startedActivities == 0) {
            inBackground = true;
            listener.onAppBackground();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compared by identity with the listener. When that activity is destroyed, for example on
        // recreation, this handler leaves the callbacks list, so registrations don't pile up.
        if (activity == listener) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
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
}
