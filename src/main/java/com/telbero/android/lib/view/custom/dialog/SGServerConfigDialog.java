/*
 * Builds its three fields in code and fills them from the current web app state, so the dialog
 * shows what is in force. OK writes the values to default shared preferences and applies the URL
 * and identifier to WebAppController, which reloads the page. It then asks the activity for the
 * app version. Cancelling asks the activity to go back. The hosting activity must implement
 * ServerConfigDialogListener, or the casts throw ClassCastException.
 */
package com.telbero.android.lib.view.custom.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telbero.android.lib.controller.WebAppController;

/**
 * Debug builds: asks for the web app's API server URL and app identifier and whether to ask again,
 * stores and applies them and reports back to the activity, a ServerConfigDialogListener.
 */
public class SGServerConfigDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        final EditText apiServerUrl = new EditText(context);
        apiServerUrl.setHint("API server URL");
        // getInstance with the hosting activity returns that activity's own controller. Any other
        // context would build a new controller with no URL.
        apiServerUrl.setText(WebAppController.getInstance(context).getApiServerUrl());
        final EditText appIdentifier = new EditText(context);
        appIdentifier.setHint("App identifier");
        appIdentifier.setText(WebAppController.getAppIdentifier());
        final CheckBox showAgain = new CheckBox(context);
        showAgain.setText("Show this dialog again");
        // Starts checked, so pressing OK without touching it stores 1.
        showAgain.setChecked(true);
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(apiServerUrl);
        layout.addView(appIdentifier);
        layout.addView(showAgain);

        return new AlertDialog.Builder(context).setTitle("Server config").setView(layout)
                .setPositiveButton(android.R.string.ok, (aDialog, which) -> {
                    final String url = apiServerUrl.getText().toString();
                    final String identifier = appIdentifier.getText().toString();
                    // The flag is stored as int 1 or 0, not as a boolean. Empty fields are stored
                    // as empty strings.
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putString("sg_api_server_url", url)
                            .putString("sg_app_identifier", identifier)
                            .putInt("show_server_config_dialog", showAgain.isChecked() ? 1 : 0)
                            .apply();
                    // Empty text is not null, so an empty field still replaces the value in force.
                    // For example, an empty identifier loads the URL with appIdentifier= and
                    // nothing after it.
                    setApiServerUrl(context, url);
                    // Each setter starts its own load once both values are present, so OK can load
                    // twice. The later load carries both new values.
                    setAppIdentifier(identifier);
                    ((ServerConfigDialogListener) context).onAppVersionRequested();
                }).create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel, such as back, skips the OK listener, so nothing is stored or applied before
        // the activity's onBackRequested runs.
        super.onCancel(dialog);
        ((ServerConfigDialogListener) getActivity()).onBackRequested();
    }

    /** Applies the API server URL to the activity's web app; null keeps the one in force. */
    public static void setApiServerUrl(Context context, String apiServerUrl) {
        // Goes through getInstance, so a context other than the current controller's builds a new
        // controller and sets the URL on that one.
        WebAppController.getInstance(context).setApiServerUrl(apiServerUrl);
    }

    /** Applies the app identifier to the web app; null keeps the one in force. */
    public static void setAppIdentifier(String appIdentifier) {
        WebAppController.setAppIdentifier(appIdentifier);
    }
}
