/*
 * Returns one fixed authority string; every call gives the same constant.
 */
package com.telbero.android.controller.provider;

/**
 * Names the authority of the app's client content provider.
 */
public class SGClientContentProvider {

    public static String getAuthority() {
        return "com.telbero.android.app11440.provider";
    }
}
