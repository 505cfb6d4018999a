// Stands in for AndEngine (GLES1 API) TouchEvent: a plain stand-in, not a renderer.
package org.anddev.andengine.input.touch;

import android.view.MotionEvent;

/** A touch in camera (scene) coordinates. */
public class TouchEvent {

    public static final int ACTION_DOWN = MotionEvent.ACTION_DOWN;
    public static final int ACTION_UP = MotionEvent.ACTION_UP;
    public static final int ACTION_MOVE = MotionEvent.ACTION_MOVE;
    public static final int ACTION_CANCEL = MotionEvent.ACTION_CANCEL;

    private final float mX;
    private final float mY;
    private final int mAction;

    /**
     * Keeps no pointer ID or MotionEvent, unlike AndEngine's TouchEvent.
     */
    public TouchEvent(final float pX, final float pY, final int pAction) {
        this.mX = pX;
        this.mY = pY;
        this.mAction = pAction;
    }

    public float getX() {
        return this.mX;
    }

    public float getY() {
        return this.mY;
    }

    public int getAction() {
        return this.mAction;
    }
}
