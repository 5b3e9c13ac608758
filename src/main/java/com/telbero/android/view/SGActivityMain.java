package com.telbero.android.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.telbero.android.app11440.R;
import com.telbero.android.common.AppComponent;
import com.telbero.android.controller.provider.SGClientContentProvider;
import com.telbero.android.lib.controller.CrashReportHandler;
import com.telbero.android.lib.controller.ErrorReporter;
import com.telbero.android.lib.controller.WebAppController;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.dialog.ServerConfigDialogListener;

/**
 * Shared base of the smartphone and tablet activities. It sets up crash and error reporting,
 * passes the app configuration to the base class and opens push notifications carried by the
 * launching intent.
 */
public class SGActivityMain extends SGActivityAbstract implements AppComponent, ServerConfigDialogListener {

    /**
     * Static so it outlives single activity instances within the process. An intent carrying an id
     * that was already opened, such as one read again after recreation, is ignored. It is only
     * reset when the process ends.
     */
    private static String lastNotificationId;

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        // register the error report handler
        if (!getResources().getBoolean(R.bool.debug)) {
            // Only non-debug builds install the crash handler. It is installed before anything
            // else in onCreate so that failures during setup are reported too.
            crashHandler = CrashReportHandler.getInstance(this);
            ((CrashReportHandler) crashHandler).setReportUrl("https://api.appvendor.example/applog/crash"); // send only if in not in debug mode
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }

        errorReporter = ErrorReporter.getInstance(this);
        errorReporter.setReportUrl("https://api.appvendor.example/applog/error");
        errorReporter.setLogLevel(Log.ERROR);

        // Same tablet test as SGStartupPage and GcmIntentService. Keep the three in step or a
        // notification can open the other layout class.
        final boolean isLargeScreen = (this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        final boolean isHoneycombOrNewer = SGActivityAbstract.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB);
        final boolean isTabletApp = this.getResources().getBoolean(R.bool.isTabletApp);
        boolean isTablet;

        if (isLargeScreen && isHoneycombOrNewer && isTabletApp) {
            isTablet = true;
        } else {
            isTablet = false;
        }

        final boolean debug = this.getResources().getBoolean(R.bool.debug);

        final String sgAppIdentifier = this.getResources().getString(R.string.appIdentifier);
        final String sgApiServerUrl = this.getResources().getString(R.string.apiUrl);

        final String appName = "testTesttest";
        final String providerAuthority = SGClientContentProvider.getAuthority();
        final String appVersion = "1.1.5";

        // The configuration goes to the base class before its onCreate runs.
        super.initialize(appName, providerAuthority, appVersion, debug, isTablet, sgAppIdentifier, sgApiServerUrl);

        super.onCreate(aSavedInstanceState);
    }

    /**
     * Checks if an intent is containing a push message
     *
     * @return true if a push message that was not opened before has been opened
     */
    protected final boolean checkPushMessage() {
        boolean aContainsPushMessage = false;

        String notificationId = null;

        // Reads whatever setIntent stored last, so after onNewIntent this is the newest intent.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // check if notificationId is set
            if ((notificationId = extras.getString("telbero")) != null) {
                // check if push message was already executed, by compare the last notification id
                if (lastNotificationId != null && notificationId.equals(lastNotificationId)) {
                    // already opened, nothing to do
                } else {
                    if (isDebug()) {
                        Toast.makeText(this, "checkPushMessage => open push notification with notificationId: " + notificationId, Toast.LENGTH_LONG).show();
                    }

                    // Stored before opening, so a second delivery of the same id is skipped. The
                    // method returns false when there are no extras, no id, or the id equals the
                    // last one.
                    lastNotificationId = notificationId;

                    // open push notification
                    webAppController.openPushNotification(notificationId);

                    aContainsPushMessage = true;
                }
            } else {
                Log.w(logTag, "checkPushMessage => no notification found with id: " + notificationId);
            }
        }

        return aContainsPushMessage;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * sendAppVersion Sends the app version number to the webapp.
     */
    protected final void sendAppVersion() {
        // Stays null if the package lookup fails, and null is then passed on.
        String appVersion = null;
        try {
            appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // Fetched here if the base class has not set it yet.
        if (webAppController == null) {
            webAppController = WebAppController.getInstance(this);
        }
        if (webAppController != null) {
            webAppController.sendAppVersion(appVersion);
        }
    }

    @Override
    public final void onAppVersionRequested() {
        sendAppVersion();
    }

    @Override
    public final void onBackRequested() {
        onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent aIntent) {
        // Notification taps arrive here when this activity is already on top, because of the
        // SINGLE_TOP and CLEAR_TOP flags set in GcmIntentService.
        super.onNewIntent(aIntent);

        // keep the new intent so that its extras are read by checkPushMessage
        setIntent(aIntent);

        // check if a push message should be displayed
        checkPushMessage();
    }
}
