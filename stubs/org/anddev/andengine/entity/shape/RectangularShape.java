// Stands in for AndEngine (GLES1 API) RectangularShape: a plain stand-in, not a renderer.
package org.anddev.andengine.entity.shape;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;

import javax.microedition.khronos.opengles.GL10;

/** A rectangle from its position, of its own width and height; rotated and scaled around its centre. */
public abstract class RectangularShape extends Entity implements Scene.ITouchArea {

    protected float mWidth;
    protected float mHeight;

    public RectangularShape(final float pX, final float pY, final float pWidth, final float pHeight) {
        super(pX, pY);
        this.mWidth = pWidth;
        this.mHeight = pHeight;
        this.mRotationCenterX = pWidth * 0.5f;
        this.mRotationCenterY = pHeight * 0.5f;
        this.mScaleCenterX = pWidth * 0.5f;
        this.mScaleCenterY = pHeight * 0.5f;
    }

    public float getWidth() {
        return this.mWidth;
    }

    public float getHeight() {
        return this.mHeight;
    }

    public void setWidth(final float pWidth) {
        this.mWidth = pWidth;
    }

    public void setHeight(final float pHeight) {
        this.mHeight = pHeight;
    }

    public float getWidthScaled() {
        return this.mWidth * this.mScaleX;
    }

    public float getHeightScaled() {
        return this.mHeight * this.mScaleY;
    }

    /** Rotation and scale count; visibility does not. */
    @Override
    public boolean contains(final float pX, final float pY) {
        final float[] local = this.convertSceneToLocalCoordinates(pX, pY);
        return local[0] >= 0 && local[0] <= this.mWidth && local[1] >= 0 && local[1] <= this.mHeight;
    }

    @Override
    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
        return false;
    }

    /** Compares the axis-aligned bounds of both shapes in scene coordinates. */
    public boolean collidesWith(final RectangularShape pOtherShape) {
        // Only the scene-aligned boxes around the corners are compared, so two rotated shapes can
        // collide here where AndEngine, which tests their rotated outlines, reports no collision.
        final float[] a = this.getSceneBounds();
        final float[] b = pOtherShape.getSceneBounds();
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    private float[] getSceneBounds() {
        final float[] bounds = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        final float[][] corners = {{0, 0}, {this.mWidth, 0}, {0, this.mHeight}, {this.mWidth, this.mHeight}};
        for (final float[] corner : corners) {
            final float[] scene = this.convertLocalToSceneCoordinates(corner[0], corner[1]);
            bounds[0] = Math.min(bounds[0], scene[0]);
            bounds[1] = Math.min(bounds[1], scene[1]);
            bounds[2] = Math.max(bounds[2], scene[0]);
            bounds[3] = Math.max(bounds[3], scene[1]);
        }
        return bounds;
    }

    /** Nothing is drawn: never called here. */
    protected void onInitDraw(final GL10 pGL) {
    }
}
