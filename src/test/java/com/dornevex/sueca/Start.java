package com.dornevex.sueca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
 * The README's start command: Robolectric plays Android. It creates the manifest's Application, opens the
 * launcher activity, runs the main looper so that the app goes on by itself, follows each activity it starts
 * and writes a PNG of each screen it reaches to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        // This is null when the package has no launcher activity; the loop then never runs.
        Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The path is relative to the working directory of the test run.
        File screens = new File("target/screens");
        screens.mkdirs();
        // At most 10 screens. The run ends early when a screen starts no further activity.
        for (int step = 1; next != null && step <= 10; step++) {
            String name = next.getComponent().getClassName();
            Class<? extends Activity> type;
            try {
                // A target that is missing from the classpath ends the run quietly instead of
                // failing it.
                type = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("Start: " + name + " is not in the build yet; the run stops here.");
                return;
            }
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            next = null;
            // worker threads of the app get real time between the looper's steps
            for (int tick = 0; tick < 300 && next == null; tick++) {
                // Each tick advances the looper by 100 ms, so 300 ticks wait up to 30 simulated
                // seconds for the next start.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = shadowOf(activity).getNextStartedActivity();
            }
            File png = new File(screens, step + "-" + type.getSimpleName() + ".png");
            View decor = activity.getWindow().getDecorView();
            // Clamped to 1 because createBitmap throws on a zero width or height, as with a view
            // never laid out.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Start: " + type.getSimpleName() + " shown, " + png);
        }
    }
}
