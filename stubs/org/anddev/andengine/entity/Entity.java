// Stands in for AndEngine (GLES1 API) Entity: a plain stand-in, not a renderer.
package org.anddev.andengine.entity;

import org.anddev.andengine.entity.modifier.IEntityModifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Local to parent: scale around the scale centre, then rotate (degrees, clockwise on screen) around the
 * rotation centre, then move by the position (the left-top corner).
 */
public class Entity implements IEntity {

    private static final Comparator<IEntity> Z_INDEX_SORTER = new Comparator<IEntity>() {
        @Override
        public int compare(final IEntity pA, final IEntity pB) {
            return Integer.compare(pA.getZIndex(), pB.getZIndex());
        }
    };

    protected float mX;
    protected float mY;
    protected float mRotation;
    protected float mRotationCenterX;
    protected float mRotationCenterY;
    protected float mScaleX = 1;
    protected float mScaleY = 1;
    protected float mScaleCenterX;
    protected float mScaleCenterY;
    protected float mRed = 1;
    protected float mGreen = 1;
    protected float mBlue = 1;
    protected float mAlpha = 1;
    protected boolean mVisible = true;
    protected int mZIndex;
    private IEntity mParent;
    private final ArrayList<IEntity> mChildren = new ArrayList<IEntity>();
    private final ArrayList<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();

    public Entity() {
    }

    public Entity(final float pX, final float pY) {
        this.mX = pX;
        this.mY = pY;
    }

    @Override
    public float getX() {
        return this.mX;
    }

    @Override
    public float getY() {
        return this.mY;
    }

    @Override
    public void setPosition(final float pX, final float pY) {
        this.mX = pX;
        this.mY = pY;
    }

    @Override
    public float getRotation() {
        return this.mRotation;
    }

    @Override
    public void setRotation(final float pRotation) {
        this.mRotation = pRotation;
    }

    @Override
    public void setRotationCenter(final float pRotationCenterX, final float pRotationCenterY) {
        this.mRotationCenterX = pRotationCenterX;
        this.mRotationCenterY = pRotationCenterY;
    }

    @Override
    public float getScaleX() {
        return this.mScaleX;
    }

    @Override
    public float getScaleY() {
        return this.mScaleY;
    }

    @Override
    public void setScale(final float pScale) {
        this.setScale(pScale, pScale);
    }

    @Override
    public void setScale(final float pScaleX, final float pScaleY) {
        this.mScaleX = pScaleX;
        this.mScaleY = pScaleY;
    }

    @Override
    public void setScaleX(final float pScaleX) {
        this.mScaleX = pScaleX;
    }

    @Override
    public void setScaleY(final float pScaleY) {
        this.mScaleY = pScaleY;
    }

    @Override
    public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY) {
        this.mScaleCenterX = pScaleCenterX;
        this.mScaleCenterY = pScaleCenterY;
    }

    @Override
    public float getAlpha() {
        return this.mAlpha;
    }

    @Override
    public void setAlpha(final float pAlpha) {
        this.mAlpha = pAlpha;
    }

    @Override
    public void setColor(final float pRed, final float pGreen, final float pBlue) {
        this.mRed = pRed;
        this.mGreen = pGreen;
        this.mBlue = pBlue;
    }

    @Override
    public boolean isVisible() {
        return this.mVisible;
    }

    @Override
    public void setVisible(final boolean pVisible) {
        this.mVisible = pVisible;
    }

    @Override
    public int getZIndex() {
        return this.mZIndex;
    }

    @Override
    public void setZIndex(final int pZIndex) {
        this.mZIndex = pZIndex;
    }

    @Override
    public IEntity getParent() {
        return this.mParent;
    }

    @Override
    public void setParent(final IEntity pEntity) {
        this.mParent = pEntity;
    }

    @Override
    public void attachChild(final IEntity pEntity) {
        if (pEntity.getParent() != null) {
            throw new IllegalStateException("pEntity already has a parent!");
        }
        this.mChildren.add(pEntity);
        pEntity.setParent(this);
    }

    @Override
    public boolean detachChild(final IEntity pEntity) {
        if (this.mChildren.remove(pEntity)) {
            pEntity.setParent(null);
            return true;
        }
        return false;
    }

    /** Stable: entities with the same z index keep their order. */
    @Override
    public void sortChildren() {
        Collections.sort(this.mChildren, Z_INDEX_SORTER);
    }

    @Override
    public void registerEntityModifier(final IEntityModifier pEntityModifier) {
        this.mEntityModifiers.add(pEntityModifier);
    }

    @Override
    public void clearEntityModifiers() {
        this.mEntityModifiers.clear();
    }

    /** Works on copies: listeners may add or clear modifiers and attach or detach entities meanwhile. */
    @Override
    public void onUpdate(final float pSecondsElapsed) {
        for (final IEntityModifier modifier : new ArrayList<IEntityModifier>(this.mEntityModifiers)) {
            if (this.mEntityModifiers.contains(modifier)) {
                modifier.onUpdate(pSecondsElapsed, this);
                if (modifier.isFinished()) {
                    this.mEntityModifiers.remove(modifier);
                }
            }
        }
        for (final IEntity child : new ArrayList<IEntity>(this.mChildren)) {
            if (child.getParent() == this) {
                child.onUpdate(pSecondsElapsed);
            }
        }
    }

    /**
     * Both conversions return a new array on each call, unlike AndEngine, which returns one shared
     * array that the next call overwrites.
     */
    @Override
    public float[] convertLocalToSceneCoordinates(final float pX, final float pY) {
        float x = this.mScaleCenterX + (pX - this.mScaleCenterX) * this.mScaleX;
        float y = this.mScaleCenterY + (pY - this.mScaleCenterY) * this.mScaleY;
        if (this.mRotation != 0) {
            final double radians = Math.toRadians(this.mRotation);
            final float cos = (float) Math.cos(radians);
            final float sin = (float) Math.sin(radians);
            final float dx = x - this.mRotationCenterX;
            final float dy = y - this.mRotationCenterY;
            x = this.mRotationCenterX + dx * cos - dy * sin;
            y = this.mRotationCenterY + dx * sin + dy * cos;
        }
        x += this.mX;
        y += this.mY;
        return (this.mParent == null) ? new float[] {x, y} : this.mParent.convertLocalToSceneCoordinates(x, y);
    }

    /** A zero scale gives non-finite coordinates, which lie in no area. */
    @Override
    public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
        final float[] parentCoordinates = (this.mParent == null) ? new float[] {pX, pY} : this.mParent.convertSceneToLocalCoordinates(pX, pY);
        float x = parentCoordinates[0] - this.mX;
        float y = parentCoordinates[1] - this.mY;
        if (this.mRotation != 0) {
            final double radians = Math.toRadians(-this.mRotation);
            final float cos = (float) Math.cos(radians);
            final float sin = (float) Math.sin(radians);
            final float dx = x - this.mRotationCenterX;
            final float dy = y - this.mRotationCenterY;
            x = this.mRotationCenterX + dx * cos - dy * sin;
            y = this.mRotationCenterY + dx * sin + dy * cos;
        }
        x = this.mScaleCenterX + (x - this.mScaleCenterX) / this.mScaleX;
        y = this.mScaleCenterY + (y - this.mScaleCenterY) / this.mScaleY;
        return new float[] {x, y};
    }
}
