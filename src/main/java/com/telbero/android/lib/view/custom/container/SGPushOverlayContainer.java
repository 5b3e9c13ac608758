/*
 * Has only the attribute-set constructor, so it is built by layout inflation, not in code.
 */
package com.telbero.android.lib.view.custom.container;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds overlays shown above the web app.
 */
public class SGPushOverlayContainer extends FrameLayout {

    public SGPushOverlayContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
