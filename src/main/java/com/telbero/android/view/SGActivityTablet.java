package com.telbero.android.view;

import android.os.Bundle;

import com.telbero.android.app11440.R;
import com.telbero.android.lib.controller.ActivityLifecycleHandler;
import com.telbero.android.lib.controller.Interface.ActivityLifecycleListener;
import com.telbero.android.lib.view.custom.dialog.SGServerConfigDialog;

public class SGActivityTablet extends SGActivityMain implements ActivityLifecycleListener {

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        // Base setup for reporting and configuration runs before the layout is inflated.
        super.onCreate(aSavedInstanceState);

        setContentView(R.layout.a_tablet_main_layout);

        // The views can only be looked up after setContentView. The ids are the Tablet variants.
        mainContentContainer = findViewById(R.id.flMainContentTablet);
        navigationBarContainer = findViewById(R.id.flNavigationBarTablet);
        menuBarContainer = findViewById(R.id.flMenuBarTablet);
        navigationBarAndContentContainer = findViewById(R.id.navigationBarAndContentContainerTablet);
        splashScreenContainer = findViewById(R.id.sgSplashScreenContainerTablet);
        pushOverlayContainer = findViewById(R.id.sgPushOverlayContainerTablet);

        // Handles a notification that started this activity. Later taps arrive through
        // onNewIntent.
        checkPushMessage();

        // register the activity life cycle listener
        this.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleHandler(this));

        // The dialog is offered only on a fresh start, and an unset preference defaults to 1, so
        // it shows. Returning skips sendAppVersion below.
        if (isDebug()) {
            // check if the server config dialog should be shown
            if ((getIntPreference("show_server_config_dialog", 1) == 1) && (aSavedInstanceState == null)) {
                // show the server config dialog; the app version is sent once the dialog reports back
                final SGServerConfigDialog serverConfigDialog = new SGServerConfigDialog();
                serverConfigDialog.show(getSupportFragmentManager(), "SGServerConfigDialog");
                return;
            } else {
                // not shown, apply default config settings from prefs
                SGServerConfigDialog.setApiServerUrl(this, getStringPreference("sg_api_server_url"));
                SGServerConfigDialog.setAppIdentifier(getStringPreference("sg_app_identifier"));
            }
        }

        sendAppVersion();
    }

}
