/*
 * Keeps one controller, rebuilt whenever a different context asks for it, plus one app identifier
 * shared by every controller. A load starts only once both the server URL and the identifier are
 * known, so the two can be set in either order. Each load clears the loaded flag, so JavaScript
 * calls queue in pendingScripts. onPageFinished then runs them as one script and hides the splash
 * screen.
 */
package com.telbero.android.lib.controller;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * Holds the WebView that shows the web app from the API server URL with the app identifier, and
 * calls into it. Calls made while a page loads run together once it has finished.
 */
public class WebAppController extends WebViewClient {

    private static WebAppController instance;
    private static String appIdentifier;

    private final Context context;
    private final WebView webView;
    /**
     * Holds script text joined in call order. For example, two calls during a load give
     * openPushNotification("n1");setAppVersion(...); as one string.
     */
    private final StringBuilder pendingScripts = new StringBuilder();
    private String apiServerUrl;
    private boolean loaded;
    private View splashScreen;

    private WebAppController(Context context) {
        this.context = context;
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(this);
    }

    /** The controller of the given activity. */
    public static WebAppController getInstance(Context context) {
        // A new context replaces the static instance with a fresh WebView and an empty queue. The
        // old controller is no longer reached through getInstance.
        if (instance == null || instance.context != context) {
            instance = new WebAppController(context);
        }
        return instance;
    }

    public String getApiServerUrl() {
        return apiServerUrl;
    }

    /** Loads the web app from this server; null keeps the one in force. */
    public void setApiServerUrl(String apiServerUrl) {
        if (apiServerUrl != null) {
            this.apiServerUrl = apiServerUrl;
            load();
        }
    }

    public static String getAppIdentifier() {
        return appIdentifier;
    }

    /** Loads the web app with this identifier; null keeps the one in force. */
    public static void setAppIdentifier(String appIdentifier) {
        // The identifier is static, so it survives controller replacement. Only the current
        // instance, if there is one, reloads with it.
        if (appIdentifier != null) {
            WebAppController.appIdentifier = appIdentifier;
            if (instance != null) {
                instance.load();
            }
        }
    }

    private void load() {
        // Until both values are set, nothing loads and loaded stays false, so calls keep queuing.
        if (apiServerUrl != null && appIdentifier != null) {
            // Reset before loading, so calls made during the new load wait for it instead of
            // running on the page being replaced.
            loaded = false;
            // Example: a URL ending in /web with the identifier app2 loads
            // .../web?appIdentifier=app2.
            webView.loadUrl(apiServerUrl + "?appIdentifier=" + appIdentifier);
        }
    }

    /** Shows the web app in the content container; the splash screen goes once it has loaded. */
    public void show(ViewGroup content, View splashScreen) {
        // Call at most once per controller: addView throws if the WebView already has a parent.
        content.addView(webView);
        // Not hidden here; only a later onPageFinished hides it.
        this.splashScreen = splashScreen;
    }

    public void sendAppVersion(String appVersion) {
        call("setAppVersion", appVersion);
    }

    public void openPushNotification(String notificationId) {
        call("openPushNotification", notificationId);
    }

    public void pause() {
        webView.onPause();
    }

    public void resume() {
        webView.onResume();
    }

    private void call(String function, String argument) {
        // JSONObject.quote turns the argument into a quoted, escaped JavaScript string. For
        // example, n1 gives openPushNotification("n1");.
        final String script = function + "(" + JSONObject.quote(argument) + ");";
        // The result callback is null, so anything the function returns is discarded.
        if (loaded) {
            webView.evaluateJavascript(script, null);
        } else {
            // Queued calls are not merged, so the same call made twice during a load runs twice.
            pendingScripts.append(script);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Set before the flush, so calls made from now on run at once instead of queuing.
        loaded = true;
        if (splashScreen != null) {
            splashScreen.setVisibility(View.GONE);
        }
        // All queued calls run in one evaluation, in the order they were made. Clearing the queue
        // afterwards keeps them from running again on the next finished page.
        if (pendingScripts.length() > 0) {
            view.evaluateJavascript(pendingScripts.toString(), null);
            pendingScripts.setLength(0);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Reported at ERROR, which passes the default threshold. It is sent only once the reporter
        // has a URL.
        ErrorReporter.getInstance(context).report(Log.ERROR, "web app failed to load " + failingUrl + ": " + errorCode + " " + description);
    }
}
