/*
 * The dialog casts its activity to this type, so the host must implement it.
 */
package com.telbero.android.lib.view.custom.dialog;

/**
 * Told by SGServerConfigDialog how it was closed.
 */
public interface ServerConfigDialogListener {

    void onAppVersionRequested();

    void onBackRequested();
}
