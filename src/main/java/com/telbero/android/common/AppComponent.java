package com.telbero.android.common;

/**
 * Marks the app's own components.
 */
public interface AppComponent {
}
