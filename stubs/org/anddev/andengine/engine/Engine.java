// Stands in for AndEngine (GLES1 API) Engine: a plain stand-in, not a renderer.
package org.anddev.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;

import java.util.ArrayList;

/**
 * The update loop runs on the main looper, about 60 times a second while started: each pass runs the
 * runOnUpdateThread queue, then updates the scene and the camera's HUD (their entities and modifiers). Touches
 * on the render view reach the HUD's and then the scene's touch areas, in camera coordinates.
 */
public class Engine {

    private static final long UPDATE_INTERVAL_MS = 16;

    private final EngineOptions mEngineOptions;
    private final TextureManager mTextureManager = new TextureManager();
    private final FontManager mFontManager = new FontManager();
    private final ArrayList<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();
    /**
     * Ticks are posted to the main looper, so queued runnables and scene updates run on the UI
     * thread, unlike AndEngine, which runs them on its own update thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Scene mScene;
    private boolean mRunning;
    private long mLastTick;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            final long now = SystemClock.uptimeMillis();
            final float secondsElapsed = (now - Engine.this.mLastTick) / 1000f;
            Engine.this.mLastTick = now;
            Engine.this.onUpdate(secondsElapsed);
            if (Engine.this.mRunning) {
                Engine.this.mHandler.removeCallbacks(this);
                Engine.this.mHandler.postDelayed(this, UPDATE_INTERVAL_MS);
            }
        }
    };

    public Engine(final EngineOptions pEngineOptions) {
        this.mEngineOptions = pEngineOptions;
    }

    public Camera getCamera() {
        return this.mEngineOptions.getCamera();
    }

    public TextureManager getTextureManager() {
        return this.mTextureManager;
    }

    public FontManager getFontManager() {
        return this.mFontManager;
    }

    public void setScene(final Scene pScene) {
        this.mScene = pScene;
    }

    public void runOnUpdateThread(final Runnable pRunnable) {
        this.mUpdateThreadRunnables.add(pRunnable);
    }

    public boolean isRunning() {
        return this.mRunning;
    }

    public void start() {
        if (!this.mRunning) {
            this.mRunning = true;
            this.mLastTick = SystemClock.uptimeMillis();
            this.mHandler.postDelayed(this.mTick, UPDATE_INTERVAL_MS);
        }
    }

    public void stop() {
        this.mRunning = false;
        this.mHandler.removeCallbacks(this.mTick);
    }

    protected void onUpdate(final float pSecondsElapsed) {
        final ArrayList<Runnable> runnables = new ArrayList<Runnable>(this.mUpdateThreadRunnables);
        this.mUpdateThreadRunnables.clear();
        for (final Runnable runnable : runnables) {
            runnable.run();
        }
        if (this.mScene != null) {
            this.mScene.onUpdate(pSecondsElapsed);
        }
        if (this.getCamera().hasHUD()) {
            this.getCamera().getHUD().onUpdate(pSecondsElapsed);
        }
    }

    /** Touches count only while the loop runs, as with a paused engine. */
    public boolean onTouch(final View pView, final MotionEvent pMotionEvent) {
        if (!this.mRunning) {
            return false;
        }
        final int action;
        switch (pMotionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: action = TouchEvent.ACTION_DOWN; break;
            case MotionEvent.ACTION_MOVE: action = TouchEvent.ACTION_MOVE; break;
            case MotionEvent.ACTION_UP: action = TouchEvent.ACTION_UP; break;
            case MotionEvent.ACTION_CANCEL: action = TouchEvent.ACTION_CANCEL; break;
            default: return true;
        }
        final Camera camera = this.getCamera();
        float x = pMotionEvent.getX();
        float y = pMotionEvent.getY();
        if (pView.getWidth() > 0 && pView.getHeight() > 0) {
            x = x * camera.getWidth() / pView.getWidth();
            y = y * camera.getHeight() / pView.getHeight();
        }
        final TouchEvent touchEvent = new TouchEvent(camera.getMinX() + x, camera.getMinY() + y, action);
        if (camera.hasHUD() && camera.getHUD().onSceneTouchEvent(touchEvent)) {
            return true;
        }
        if (this.mScene != null) {
            this.mScene.onSceneTouchEvent(touchEvent);
        }
        return true;
    }
}
