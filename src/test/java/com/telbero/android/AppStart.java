/*
 * Runs as a JUnit test but serves as a launcher. It creates the startup page, builds whichever
 * activity that page started from the same intent, draws the whole window with native graphics and
 * writes it as a PNG. It asserts nothing and fails only if a step throws.
 */
package com.telbero.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.telbero.android.view.SGStartupPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start: runs the app from its launcher page on Robolectric and saves target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("tablet")) {
            // Boolean.getBoolean reads a JVM system property, for example -Dtablet=true. Without
            // it, the default configuration is used.
            RuntimeEnvironment.setQualifiers("+large");
        }
        final Intent next = shadowOf(Robolectric.setupActivity(SGStartupPage.class)).getNextStartedActivity();
        // The class comes from the intent's component name, so whichever main activity the startup
        // page chose gets built, with the intent's extras.
        final Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Running: " + activity.getClass().getName());
        final View screen = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view was laid out with zero width or height.
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative, so the target folder must exist under the working directory.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen.png"));
    }
}
