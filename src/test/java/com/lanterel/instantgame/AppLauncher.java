/*
 * Drives the app under Robolectric from its launcher intent through up to five screens and writes
 * a 1080x1920 PNG of each one. start launches an activity, saves it, lets the main looper run two
 * seconds of posted work (such as a splash delay), then follows whichever activity the current one
 * started. The walk stops when no activity was started. BackendServer.start runs before the first
 * launch.
 */
package com.lanterel.instantgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * The start command (README): does the host's part the way a device would. The launcher intent
 * opens the app's launcher activity (LXApplication is created first), the splash's delay runs, and
 * each screen reached is saved as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity current = launch(launch);
        // Stops after five screens, indexed 0 to 4; the index also prefixes each file name.
        for (int screens = 0; screens < 5 && current != null; screens++) {
            save(current, screens);
            // idleFor moves the paused main looper's clock forward two seconds and runs the
            // delayed posts that fall due in that window.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(current).getNextStartedActivity();
            current = next == null ? null : launch(next);
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name a component. Its class is loaded by name and must be an Activity
        // subclass, or asSubclass throws ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the activity through create, start, resume and becoming visible; the idle
        // that follows drains the work those callbacks posted.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void save(Activity activity, int index) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = 1080;
        int height = 1920;
        // The decor view is measured and laid out at exactly the bitmap's size before drawing, so
        // the picture covers the full 1080x1920 area.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Example: index 0 for StartActivity gives target/screens/0-StartActivity.png.
        File file = new File(dir, index + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen reached: " + activity.getClass().getName() + " -> " + file);
    }
}
