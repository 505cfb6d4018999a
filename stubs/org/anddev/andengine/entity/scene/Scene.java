// Stands in for AndEngine (GLES1 API) Scene: a plain stand-in, not a renderer.
package org.anddev.andengine.entity.scene;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.background.IBackground;
import org.anddev.andengine.input.touch.TouchEvent;

import java.util.ArrayList;

/**
 * The root of the entities the engine updates, with its touch areas. A touch goes to the areas that contain
 * it, first registered first, until one's onAreaTouched returns true (the game registers the top card of a
 * hand first). With touch-area binding on, the area
 * that took ACTION_DOWN gets the MOVE and UP that follow, wherever they are.
 */
public class Scene extends Entity {

    public interface ITouchArea {

        boolean contains(float pX, float pY);

        float[] convertSceneToLocalCoordinates(float pX, float pY);

        boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
    }

    private final ArrayList<ITouchArea> mTouchAreas = new ArrayList<ITouchArea>();
    private boolean mTouchAreaBindingEnabled;
    /**
     * One binding serves every finger here; AndEngine keeps a binding per pointer ID.
     */
    private ITouchArea mBoundTouchArea;
    private IBackground mBackground;

    public Scene() {
    }

    public IBackground getBackground() {
        return this.mBackground;
    }

    public void setBackground(final IBackground pBackground) {
        this.mBackground = pBackground;
    }

    public void setTouchAreaBindingEnabled(final boolean pTouchAreaBindingEnabled) {
        this.mTouchAreaBindingEnabled = pTouchAreaBindingEnabled;
        this.mBoundTouchArea = null;
    }

    public void registerTouchArea(final ITouchArea pTouchArea) {
        this.mTouchAreas.add(pTouchArea);
    }

    public boolean unregisterTouchArea(final ITouchArea pTouchArea) {
        return this.mTouchAreas.remove(pTouchArea);
    }

    /** @return whether a touch area took the event. */
    public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
        final int action = pSceneTouchEvent.getAction();
        final float x = pSceneTouchEvent.getX();
        final float y = pSceneTouchEvent.getY();
        if (action == TouchEvent.ACTION_DOWN) {
            this.mBoundTouchArea = null;
        } else if (this.mBoundTouchArea != null) {
            final ITouchArea boundTouchArea = this.mBoundTouchArea;
            if (action == TouchEvent.ACTION_UP || action == TouchEvent.ACTION_CANCEL) {
                this.mBoundTouchArea = null;
            }
            final float[] local = boundTouchArea.convertSceneToLocalCoordinates(x, y);
            boundTouchArea.onAreaTouched(pSceneTouchEvent, local[0], local[1]);
            return true;
        }
        final ArrayList<ITouchArea> touchAreas = new ArrayList<ITouchArea>(this.mTouchAreas);
        for (final ITouchArea touchArea : touchAreas) {
            if (touchArea.contains(x, y)) {
                final float[] local = touchArea.convertSceneToLocalCoordinates(x, y);
                if (touchArea.onAreaTouched(pSceneTouchEvent, local[0], local[1])) {
                    if (this.mTouchAreaBindingEnabled && action == TouchEvent.ACTION_DOWN) {
                        this.mBoundTouchArea = touchArea;
                    }
                    return true;
                }
            }
        }
        return false;
    }
}
