package com.telbero.android.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telbero.android.app11440.R;
import com.telbero.android.lib.common.ServiceComponent;
import com.telbero.android.view.SGActivitySmartphone;
import com.telbero.android.view.SGActivityTablet;

/**
 * Turns GCM intents delivered by GcmBroadcastReceiver into status bar notifications. The wake lock
 * is released at the end for every message type, including ignored ones, so every branch must fall
 * through to the end of onHandleIntent.
 */
public class GcmIntentService extends IntentService implements ServiceComponent {

    private NotificationManager notificationManager;
    private String logTag = getClass().getSimpleName();
    private boolean isTablet;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type and ignore any message types that are not handled here.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.e(logTag, "PushMessageType : Error");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // deleted messages are ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Tablet means screen size large or bigger, API 11 or newer, and the isTabletApp
                // flag set. SGStartupPage and SGActivityMain use the same three tests, so the tap
                // opens the activity class the launcher chose.
                final boolean isLargeScreen = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
                final boolean isHoneycombOrNewer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
                final boolean isTabletApp = getResources().getBoolean(R.bool.isTabletApp);

                if (isLargeScreen && isHoneycombOrNewer && isTabletApp) {
                    isTablet = true;
                } else {
                    isTablet = false;
                }

                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // get the notificationId out of the extras from push message
                String notificationId = extras.getString("telbero"); // notificationId

                // check if notificationId is set
                if (notificationId != null) {
                    String title = extras.getString("title");
                    String message = extras.getString("text");

                    // Only the id is forwarded, under the "telbero" key that checkPushMessage
                    // reads.
                    Bundle targetBundle = new Bundle();
                    targetBundle.putString("telbero", notificationId);

                    // create the target which opens after user klicks the notification => should be always the SGActivity
                    Intent target;
                    if (isTablet) {
                        target = new Intent(this, SGActivityTablet.class);
                    } else {
                        target = new Intent(this, SGActivitySmartphone.class);
                    }
                    target.putExtras(targetBundle);
                    // With SINGLE_TOP and CLEAR_TOP, an instance already on top receives the tap
                    // through onNewIntent instead of being created again.
                    target.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The request code comes from the id, so each id gets its own PendingIntent.
                    // FLAG_UPDATE_CURRENT refreshes the extras of an existing one with that code,
                    // and FLAG_ONE_SHOT lets it fire only once.
                    PendingIntent pendingIntent = PendingIntent
                            .getActivity(this, notificationId.hashCode(), target,
                                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                    // The notification is posted with the id as tag and its hash as number, so a
                    // repeated id replaces its earlier notification instead of adding another.
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.telbero_icon).setContentTitle(title).setContentText(message)
                            .setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true);
                    // Sets an activity indent for an activity from a pending intent
                    mBuilder.setContentIntent(pendingIntent);

                    // Will display the notification in the notification bar
                    notificationManager.notify(notificationId, notificationId.hashCode(), mBuilder.build());
                } else {
                    // A message without the "telbero" extra shows nothing.
                    Log.w(logTag, "can not perform sendNotificationTest() => notificationId is null.");
                }
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

}
