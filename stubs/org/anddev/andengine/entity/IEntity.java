// Stands in for AndEngine (GLES1 API) IEntity: a plain stand-in, not a renderer.
package org.anddev.andengine.entity;

import org.anddev.andengine.entity.modifier.IEntityModifier;

/** A node of the scene graph: placement, look, children and modifiers. */
public interface IEntity {

    float getX();

    float getY();

    void setPosition(float pX, float pY);

    float getRotation();

    void setRotation(float pRotation);

    void setRotationCenter(float pRotationCenterX, float pRotationCenterY);

    float getScaleX();

    float getScaleY();

    void setScale(float pScale);

    void setScale(float pScaleX, float pScaleY);

    void setScaleX(float pScaleX);

    void setScaleY(float pScaleY);

    void setScaleCenter(float pScaleCenterX, float pScaleCenterY);

    float getAlpha();

    void setAlpha(float pAlpha);

    void setColor(float pRed, float pGreen, float pBlue);

    boolean isVisible();

    void setVisible(boolean pVisible);

    int getZIndex();

    void setZIndex(int pZIndex);

    IEntity getParent();

    void setParent(IEntity pEntity);

    /** @throws IllegalStateException if pEntity already has a parent. */
    void attachChild(IEntity pEntity);

    boolean detachChild(IEntity pEntity);

    void sortChildren();

    void registerEntityModifier(IEntityModifier pEntityModifier);

    void clearEntityModifiers();

    /** Advances this entity's modifiers, then its children, whether visible or not. */
    void onUpdate(float pSecondsElapsed);

    float[] convertLocalToSceneCoordinates(float pX, float pY);

    float[] convertSceneToLocalCoordinates(float pX, float pY);
}
