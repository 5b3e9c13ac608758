package com.telbero.android.lib.common;

/**
 * Marks the app's services.
 */
public interface ServiceComponent {
}
