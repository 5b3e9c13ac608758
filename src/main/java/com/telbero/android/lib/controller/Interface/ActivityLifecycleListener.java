/*
 * Implemented by SGActivityAbstract, which pauses and resumes its WebView on these calls.
 */
package com.telbero.android.lib.controller.Interface;

/**
 * Told by ActivityLifecycleHandler when the app as a whole leaves and returns to the foreground.
 */
public interface ActivityLifecycleListener {

    void onAppBackground();

    void onAppForeground();
}
