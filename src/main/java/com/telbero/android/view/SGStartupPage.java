/*
 * Chooses the tablet or phone main activity from screen size, platform level and a resource flag,
 * starts it and closes itself.
 */
package com.telbero.android.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.telbero.android.app11440.R;

public class SGStartupPage extends Activity {
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean isLargeScreen = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        final boolean isHoneycombOrNewer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        final boolean isTablet;

        // Tablet only when all three hold, for example a large screen on Honeycomb or newer with
        // isTabletApp true; this must match the test in SGActivityMain and GcmIntentService.
        if (isLargeScreen && isHoneycombOrNewer && getResources().getBoolean(R.bool.isTabletApp)) {
            isTablet = true;
        } else {
            isTablet = false;
        }
        if (isTablet) {
            launchActivity(new Intent(getBaseContext(), SGActivityTablet.class), null);
        } else {
            launchActivity(new Intent(getBaseContext(), SGActivitySmartphone.class), null);
        }

    }

    private void launchActivity(Intent intent, Bundle aBundle) {
        if (intent != null) {
            startActivityForResult(intent, 0);
            // Finishing right after the start keeps this page off the back stack.
            finish();
        }
    }

}
