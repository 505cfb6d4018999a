package com.lormeren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.anddev.andengine.entity.shape.RectangularShape;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What several tests do alike: no server at the services' setting, waiting on the looper, touches on the game. */
public final class TestHelpers {

    /** Points appengine.server.host at a port of this machine where nothing listens. */
    public static void noServer() throws IOException {
        // Port 0 makes the system pick a free port; the socket closes at the end of the block, so
        // nothing listens there.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("appengine.server.host", "http://127.0.0.1:" + socket.getLocalPort());
        }
    }

    /** Runs the main looper until the condition holds; the app's worker threads get real time between steps. */
    public static void idleUntil(BooleanSupplier condition) {
        // Up to 300 steps, each 100 ms of looper time and 20 ms of real time: 30 s and about 6 s.
        for (int step = 0; step < 300 && !condition.getAsBoolean(); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A tap on the centre of a shape of the game's scene. */
    public static void tap(View renderView, RectangularShape shape) {
        // The centre is taken in the shape's own coordinates, then converted to scene coordinates.
        float[] centre = shape.convertLocalToSceneCoordinates(shape.getWidth() / 2, shape.getHeight() / 2);
        touch(renderView, MotionEvent.ACTION_DOWN, centre[0], centre[1]);
        touch(renderView, MotionEvent.ACTION_UP, centre[0], centre[1]);
    }

    /** A touch on the render view at a point of the game's 768x1280 camera. */
    public static void touch(View renderView, int action, float cameraX, float cameraY) {
        // Camera coordinates are scaled to the view's size. For example, 384,640 on a 1080x1920
        // view becomes 540,960.
        MotionEvent event = MotionEvent.obtain(0, 0, action,
                cameraX * renderView.getWidth() / 768f, cameraY * renderView.getHeight() / 1280f, 0);
        renderView.dispatchTouchEvent(event);
        // The event goes back to MotionEvent's pool once dispatched.
        event.recycle();
    }
}
