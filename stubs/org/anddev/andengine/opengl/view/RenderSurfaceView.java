// Stands in for AndEngine (GLES1 API) RenderSurfaceView: a plain View, not a renderer.
package org.anddev.andengine.opengl.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.anddev.andengine.engine.Engine;

/** Draws nothing; its touches go to the engine. */
public class RenderSurfaceView extends View {

    private Engine mEngine;

    public RenderSurfaceView(final Context pContext) {
        super(pContext);
    }

    public void setRenderer(final Engine pEngine) {
        this.mEngine = pEngine;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent pMotionEvent) {
        if (this.mEngine != null) {
            return this.mEngine.onTouch(this, pMotionEvent);
        }
        return super.onTouchEvent(pMotionEvent);
    }
}
