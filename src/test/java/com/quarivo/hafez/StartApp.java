/*
 * Runs the app in Robolectric the way a user would start it and saves a picture of the screen that
 * ends up showing. It starts the launcher activity named in the manifest. It then lets the main
 * looper run for three seconds and follows the first activity the launcher started, if any. That
 * screen gets one more second before its decor view is drawn into a bitmap and written as a PNG.
 * The output path comes from the "screenshot" system property, defaulting to
 * target/main-screen.png.
 */
package com.quarivo.hafez;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric (the README's start command, not part of the test suite): launches the manifest's
 * LAUNCHER activity, lets it hand over to the next screen and saves a PNG of that screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        // Looper time is advanced rather than waited for, so a delayed hand-over to the next
        // screen fires within these three simulated seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // When the launcher started nothing, its own window is the one captured.
        Activity screen = next == null ? launcher : Robolectric.buildActivity(activityClass(next), next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the screen must already have been
        // measured by setup() and the idle above.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screenshot", "target/main-screen.png")).getAbsoluteFile();
        // Creates target/ or any other parent directory named in the property before the stream is
        // opened.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect on the result.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(screen.getClass().getSimpleName() + " saved to " + png);
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // Loads the class named by the intent's component and narrows it to an Activity subclass,
        // so it can be handed to buildActivity.
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }
}
