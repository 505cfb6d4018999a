// Stands in for AndEngine (GLES1 API) BaseGameActivity: a plain stand-in, not a renderer.
package org.anddev.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.view.RenderSurfaceView;

/**
 * onCreate: onLoadEngine, onSetContentView. The first onResume or onWindowFocusChanged(true), whichever comes
 * first: onLoadResources, onLoadScene, onLoadComplete. onResume and onPause start and stop the engine's loop.
 */
public abstract class BaseGameActivity extends Activity {

    protected Engine mEngine;
    protected RenderSurfaceView mRenderSurfaceView;
    private boolean mGameLoaded;

    public abstract Engine onLoadEngine();

    public abstract void onLoadResources();

    public abstract Scene onLoadScene();

    public abstract void onLoadComplete();

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        this.mEngine = this.onLoadEngine();
        this.onSetContentView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.doResume();
    }

    @Override
    public void onWindowFocusChanged(boolean pHasWindowFocus) {
        super.onWindowFocusChanged(pHasWindowFocus);
        if (pHasWindowFocus && !this.mGameLoaded) {
            this.doResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.mEngine.stop();
    }

    /**
     * Unlike AndEngine, which waits until the activity is both resumed and focused, this loads on
     * the first onResume and never pauses when focus is lost.
     */
    private void doResume() {
        if (!this.mGameLoaded) {
            this.mGameLoaded = true;
            this.onLoadResources();
            this.mEngine.setScene(this.onLoadScene());
            this.onLoadComplete();
        }
        this.mEngine.start();
    }

    public Engine getEngine() {
        return this.mEngine;
    }

    protected void onSetContentView() {
        this.mRenderSurfaceView = new RenderSurfaceView(this);
        this.mRenderSurfaceView.setRenderer(this.mEngine);
        this.setContentView(this.mRenderSurfaceView, this.createSurfaceViewLayoutParams());
    }

    protected FrameLayout.LayoutParams createSurfaceViewLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
