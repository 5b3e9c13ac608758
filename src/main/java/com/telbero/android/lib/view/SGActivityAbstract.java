/*
 * Order matters here. initialize stores the configuration, and onCreate hands it to the shared
 * WebAppController, which starts loading once both values are there. onPostCreate then attaches
 * the WebView to mainContentContainer, with splashScreenContainer as the view hidden on load. The
 * container fields are read in onPostCreate, so a subclass must fill them during its own onCreate.
 * Background and foreground events pause and resume the WebView.
 */
package com.telbero.android.lib.view;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telbero.android.lib.controller.ErrorReporter;
import com.telbero.android.lib.controller.Interface.ActivityLifecycleListener;
import com.telbero.android.lib.controller.WebAppController;
import com.telbero.android.lib.view.custom.container.SGPushOverlayContainer;
import com.telbero.android.lib.view.custom.container.SGSplashScreenContainer;

/**
 * Base of the main activities: holds the configuration, the web app and the containers that the
 * subclasses find. The web app shows in the main content container.
 */
public abstract class SGActivityAbstract extends FragmentActivity implements ActivityLifecycleListener {

    /**
     * Taken from the runtime class, so each subclass logs under its own simple name.
     */
    protected final String logTag = getClass().getSimpleName();
    protected Thread.UncaughtExceptionHandler crashHandler;
    protected ErrorReporter errorReporter;
    protected WebAppController webAppController;

    protected FrameLayout mainContentContainer;
    protected FrameLayout navigationBarContainer;
    protected FrameLayout menuBarContainer;
    protected ViewGroup navigationBarAndContentContainer;
    protected SGSplashScreenContainer splashScreenContainer;
    protected SGPushOverlayContainer pushOverlayContainer;

    private boolean debug;
    private String appIdentifier;
    private String apiServerUrl;

    /** Takes the configuration; called before onCreate. */
    protected void initialize(String appName, String providerAuthority, String appVersion, boolean debug, boolean isTablet,
                              String appIdentifier, String apiServerUrl) {
        // Must run before onCreate, which reads these values. A null identifier or URL leaves the
        // web app's current one in force.
        this.debug = debug;
        this.appIdentifier = appIdentifier;
        this.apiServerUrl = apiServerUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this activity means each new activity instance, for example after recreation,
        // gets a fresh controller and WebView.
        webAppController = WebAppController.getInstance(this);
        // On a fresh controller the identifier alone loads nothing, because its URL is still null.
        // The URL setter on the next line then starts the single load.
        WebAppController.setAppIdentifier(appIdentifier);
        webAppController.setApiServerUrl(apiServerUrl);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate has set the containers. A null mainContentContainer
        // would make show throw.
        webAppController.show(mainContentContainer, splashScreenContainer);
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Compared with the running device's API level: asking for 21 on a level-21 device gives true.
     */
    public static boolean isSdkAtLeast(int sdkVersion) {
        return Build.VERSION.SDK_INT >= sdkVersion;
    }

    protected int getIntPreference(String key, int defaultValue) {
        // Reads the default shared preferences, the same store SGServerConfigDialog writes to.
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(key, defaultValue);
    }

    protected String getStringPreference(String key) {
        // Gives null when the key is absent. The web app setters ignore null and keep the value
        // already in force.
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, null);
    }

    @Override
    public void onAppBackground() {
        // Reached when the last started activity stops, so a WebView hidden behind another
        // activity of the app keeps running.
        webAppController.pause();
    }

    @Override
    public void onAppForeground() {
        webAppController.resume();
    }
}
