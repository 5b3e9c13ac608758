/*
 * Robolectric tests of the app flow. They start from the startup page or a main activity and drive
 * the web app, push messages, report posts and the debug dialog through shadows. The WebView never
 * really loads, so loadedWebApp fires onPageFinished by hand to flush queued scripts and hide the
 * splash screen. Report tests run a real HTTP server on loopback, fed by ErrorReporter's
 * background threads, and read the posted bodies from a blocking queue with timeouts.
 */
package com.telbero.android.lib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;
import com.telbero.android.app11440.R;
import com.telbero.android.lib.controller.CrashReportHandler;
import com.telbero.android.lib.controller.ErrorReporter;
import com.telbero.android.push.GcmIntentService;
import com.telbero.android.view.SGActivitySmartphone;
import com.telbero.android.view.SGActivityTablet;
import com.telbero.android.view.SGStartupPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The application Robolectric built for the test; broadcasts, started services and activities
     * are read from its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static <T extends Activity> ActivityController<T> launch(Class<T> expected) {
        // setupActivity runs the startup page through create, start, post-create and resume.
        final SGStartupPage page = Robolectric.setupActivity(SGStartupPage.class);
        final Intent next = shadowOf(page).getNextStartedActivity();
        // The startup page must pick the expected main activity for the configured screen and
        // finish itself.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        assertTrue(page.isFinishing());
        // Built from the very intent the page started, so its extras reach the main activity.
        return Robolectric.buildActivity(expected, next).setup();
    }

    private static WebView loadedWebApp(SGActivityAbstract activity) {
        // The first child, because WebAppController.show adds the WebView to the main container.
        final WebView webView = (WebView) activity.mainContentContainer.getChildAt(0);
        // Robolectric's WebView loads nothing, so the client's onPageFinished is called by hand
        // with the last loaded URL. That flushes queued scripts and hides the splash screen, as a
        // real load would.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        return webView;
    }

    private static void checkMainScreen(SGActivityAbstract activity, int mainContentId) {
        for (View container : new View[] {activity.mainContentContainer, activity.navigationBarContainer, activity.menuBarContainer,
                activity.navigationBarAndContentContainer, activity.splashScreenContainer, activity.pushOverlayContainer}) {
            // Every container must have been found by the subclass by the time onPostCreate has
            // run.
            assertNotNull(container);
        }
        // The main container must be this screen size's own view from the layout.
        assertEquals(activity.findViewById(mainContentId), activity.mainContentContainer);
        // Still visible before the page finishes; the next check sees it GONE afterwards.
        assertEquals(View.VISIBLE, activity.splashScreenContainer.getVisibility());
        final WebView webView = loadedWebApp(activity);
        assertEquals("https://api.appvendor.example/webapp?appIdentifier=app11440", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, activity.splashScreenContainer.getVisibility());
        // The app version call, queued during loading, is the last script run once the page has
        // finished.
        assertEquals("setAppVersion(\"1.1.5\");", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void phoneGetsSmartphoneScreenWithWebApp() {
        checkMainScreen(launch(SGActivitySmartphone.class).get(), R.id.flMainContentSmartphone);
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenGetsTabletScreenWithWebApp() {
        checkMainScreen(launch(SGActivityTablet.class).get(), R.id.flMainContentTablet);
    }

    @Test
    public void webAppPausesInBackgroundAndResumesInForeground() {
        final ActivityController<SGActivitySmartphone> controller = launch(SGActivitySmartphone.class);
        final WebView webView = (WebView) controller.get().mainContentContainer.getChildAt(0);
        // pause then stop brings the started count to zero, so the lifecycle handler reports the
        // background.
        controller.pause().stop();
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        // Starting again after the background reports the foreground, so the WebView resumes.
        controller.start();
        assertTrue(shadowOf(webView).wasOnResumeCalled());
        // recreate destroys the listener activity, which unregisters its handler.
        controller.recreate();
        // Read by reflection from Application's private list. A count of one means the new
        // activity's handler replaced the old one instead of adding to it.
        assertEquals(1, ReflectionHelpers.<List<?>>getField(app, "mActivityLifecycleCallbacks").size());
    }

    // the push server's broadcast
    private NotificationManager push(Intent message) {
        // Sent as a GCM delivery would be: the receive action, with the app's package as the
        // category.
        app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()));
        // Delivers the queued broadcast, so the receiver records a started service.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric doesn't run started services, so the service is built from the recorded
        // intent and its intent handling is run directly.
        Robolectric.buildIntentService(GcmIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        // The wake lock from startWakefulService must be released even when nothing is posted.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        return app.getSystemService(NotificationManager.class);
    }

    @Test
    public void pushMessageBecomesNotificationThatOpensItInTheWebApp() throws Exception {
        // The telbero extra carries the notification id, and the title and text extras become the
        // notification's title and text.
        final Notification notification = push(new Intent().putExtra("telbero", "n1").putExtra("title", "News").putExtra("text", "Read me"))
                .getActiveNotifications()[0].getNotification();
        assertEquals("News", shadowOf(notification).getContentTitle());
        assertEquals("Read me", shadowOf(notification).getContentText());

        // Fires the notification's PendingIntent, which Robolectric records as the next started
        // activity.
        notification.contentIntent.send();
        final WebView webView = loadedWebApp(Robolectric.buildActivity(SGActivitySmartphone.class, shadowOf(app).getNextStartedActivity()).setup().get());
        // Both calls were queued during loading and ran as one script in call order: the push id
        // first, then the app version.
        assertEquals("openPushNotification(\"n1\");setAppVersion(\"1.1.5\");", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void noIdSendErrorAndDeletedMessagesPostNothing() {
        // No telbero extra at all.
        push(new Intent().putExtra("title", "News"));
        push(new Intent().putExtra("telbero", "n2").putExtra("message_type", "send_error"));
        // The count is checked once, after all three messages, on the shared NotificationManager,
        // so no message may have posted.
        assertEquals(0, push(new Intent().putExtra("telbero", "n3").putExtra("message_type", "deleted_messages")).getActiveNotifications().length);
    }

    @Test
    public void pushIdThroughNewIntentOpensOnce() {
        // Built directly, not through the startup page, and loaded first, so later calls run at
        // once instead of queuing.
        final ActivityController<SGActivitySmartphone> controller = Robolectric.buildActivity(SGActivitySmartphone.class).setup();
        final WebView webView = loadedWebApp(controller.get());
        controller.newIntent(new Intent().putExtra("telbero", "n4"));
        // An id arriving through onNewIntent on a loaded page is evaluated immediately.
        assertEquals("openPushNotification(\"n4\");", shadowOf(webView).getLastEvaluatedJavascript());
        controller.newIntent(new Intent().putExtra("telbero", "n5"));
        // The same id delivered twice in a row; the last evaluated script is still one
        // openPushNotification call with that id.
        controller.newIntent(new Intent().putExtra("telbero", "n5"));
        assertEquals("openPushNotification(\"n5\");", shadowOf(webView).getLastEvaluatedJavascript());
    }

    // a report server on this machine: its URL comes first in the queue of reports
    private static BlockingQueue<String> reportServer() throws Exception {
        final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port. Each request body is decoded as UTF-8 and
        // answered 200, with -1 meaning no response body.
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            reports.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        reports.add("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return reports;
    }

    @Test
    public void crashIsReportedThenHandedOn() throws Exception {
        final Throwable[] handedOn = new Throwable[1];
        // Records whatever reaches the previous default handler, so the test can see the crash was
        // handed on.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn[0] = throwable);
        launch(SGActivitySmartphone.class);
        // a second create must not make the handler hand on to itself
        final BlockingQueue<String> reports = reportServer();
        // getInstance is reached again through a second activity. If the default is by now the
        // handler itself, previousHandler keeps the recording lambda instead of pointing at
        // itself.
        CrashReportHandler.getInstance(Robolectric.setupActivity(SGActivitySmartphone.class)).setReportUrl(reports.take());

        // An uncaught throw on a new thread goes to the default uncaught handler.
        final Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        crashing.join();
        // poll gives null after five seconds without a post, and contains then throws, which fails
        // the test.
        assertTrue(reports.poll(5, TimeUnit.SECONDS).contains("IllegalStateException: boom"));
        assertEquals("boom", handedOn[0].getMessage());
    }

    @Test
    public void webAppLoadErrorIsReportedAtTheLogLevel() throws Exception {
        final SGActivitySmartphone activity = launch(SGActivitySmartphone.class).get();
        final BlockingQueue<String> reports = reportServer();
        final ErrorReporter errorReporter = ErrorReporter.getInstance(activity);
        errorReporter.setReportUrl(reports.take());
        final WebView webView = (WebView) activity.mainContentContainer.getChildAt(0);
        // The client's error callback is called directly with a made-up DNS failure, because
        // Robolectric's WebView never fails by itself.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "http://localhost/");
        assertTrue(reports.poll(5, TimeUnit.SECONDS).contains("ERR_NAME_NOT_RESOLVED"));

        // Raising the threshold to ASSERT must drop an ERROR report.
        errorReporter.setLogLevel(Log.ASSERT);
        errorReporter.report(Log.ERROR, "below the level");
        // One second with nothing posted counts as nothing sent.
        assertNull(reports.poll(1, TimeUnit.SECONDS));
    }

    // a debug build
    @Implements(Resources.class)
    public static class DebugBuild extends ShadowResources {
        /**
         * The real Resources object behind this shadow, injected by Robolectric.
         */
        @RealObject
        private Resources resources;

        @Implementation
        protected boolean getBoolean(int id) {
            // Returns true for R.bool.debug and passes every other id to the real
            // Resources.getBoolean, so only that one value changes.
            return id == R.bool.debug || (Boolean) Shadow.directlyOn(resources, Resources.class, "getBoolean", ClassParameter.from(int.class, id));
        }
    }

    @Test
    @Config(shadows = DebugBuild.class)
    public void debugBuildDialogValuesReachTheWebAppAndAreKept() {
        // Cleared first, so the assertion after launch shows that a debug launch leaves no default
        // uncaught handler installed.
        Thread.setDefaultUncaughtExceptionHandler(null);
        final SGActivitySmartphone activity = launch(SGActivitySmartphone.class).get();
        assertNull(Thread.getDefaultUncaughtExceptionHandler());

        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The fields come in the order SGServerConfigDialog adds them: URL, identifier, then the
        // show-again box.
        final LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
        final EditText apiServerUrl = (EditText) fields.getChildAt(0);
        assertEquals("https://api.appvendor.example/webapp", apiServerUrl.getText().toString());
        apiServerUrl.setText("http://localhost:8080/web");
        ((EditText) fields.getChildAt(1)).setText("app2");
        ((CheckBox) fields.getChildAt(2)).setChecked(false);
        // The click is posted; idling the main looper runs the OK listener, which stores, reloads
        // and requests the app version.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final WebView webView = loadedWebApp(activity);
        assertEquals("http://localhost:8080/web?appIdentifier=app2", shadowOf(webView).getLastLoadedUrl());
        // The version call requested by OK was queued during the new load and runs when it
        // finishes.
        assertEquals("setAppVersion(\"1.1.5\");", shadowOf(webView).getLastEvaluatedJavascript());

        // a value never stored keeps the configured one
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("sg_app_identifier").apply();
        // The stored flag is still 0 from the unchecked box, so the restart must skip the dialog.
        ShadowAlertDialog.reset();
        final SGActivitySmartphone restarted = Robolectric.setupActivity(SGActivitySmartphone.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The stored URL is kept, but with no stored identifier the configured one comes back.
        assertEquals("http://localhost:8080/web?appIdentifier=app11440", shadowOf(loadedWebApp(restarted)).getLastLoadedUrl());
    }

    @Test
    @Config(shadows = DebugBuild.class)
    public void debugBuildBackingOutOfTheDialogLeavesTheApp() {
        final SGActivitySmartphone activity = Robolectric.setupActivity(SGActivitySmartphone.class);
        // Back cancels the dialog, which reaches onCancel and then the activity's onBackRequested.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // A finishing activity shows that backing out of the dialog leaves the app.
        assertTrue(activity.isFinishing());
    }
}
