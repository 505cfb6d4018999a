package com.dornevex.sueca.game_entities.game.animation;

import com.dornevex.sueca.game_entities.game.card.Card;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.RotationModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

/**
 * Thin wrappers over AndEngine entity modifiers. Card methods apply the same modifier to the face
 * and back sprites so both stay aligned, and the "AndLayers" variants also drive the trump and
 * not-selectable overlays when present.
 */
public class CoreAnimation {


    /**
     * Animate card alpha.
     * @param card Card
     * @param pDuration Animation duration in seconds.
     * @param pFromAlpha Initial alpha value (0 to 1).
     * @param pToAlpha Final alpha value (0 to 1).
     * @param pOnAnimationEnd Function to execute at the end of the animation.
     */
    public void alphaAnimationCard(final Card card, final float pDuration, final float pFromAlpha,
                                   final float pToAlpha, IEaseFunction pEaseFunc,
                                   final IGameAnimation pOnAnimationEnd) {

        // The callback is passed to the back sprite call, so it runs when that modifier finishes.
        alphaAnimation(card.sprite, pDuration, pFromAlpha, pToAlpha, pEaseFunc, null);
        alphaAnimation(card.spriteBack, pDuration, pFromAlpha, pToAlpha, pEaseFunc, pOnAnimationEnd);
    }


    public void alphaAnimationCardAndLayers(final Card card, final float pDuration, final float pFromAlpha,
                                            final float pToAlpha, IEaseFunction pEaseFunc, final IGameAnimation pOnAnimationEnd) {

        alphaAnimation(card.sprite, pDuration, pFromAlpha, pToAlpha, pEaseFunc, null);
        alphaAnimation(card.spriteBack, pDuration, pFromAlpha, pToAlpha, pEaseFunc, null);
        // Overlay layers are optional on a card, so each is null-checked; sprite and spriteBack
        // are assumed to be non-null.
        if (card.layerTrump != null) alphaAnimation(card.layerTrump, pDuration, pFromAlpha, pToAlpha, pEaseFunc, null);
        if (card.layerNotSelectableCard != null)
            alphaAnimation(card.layerNotSelectableCard, pDuration, pFromAlpha, pToAlpha, pEaseFunc, null);

        // Unlike the plain card methods, this fires right away rather than when the modifiers
        // finish.
        if (pOnAnimationEnd != null) pOnAnimationEnd.onAnimationEnd();
    }


    /**
     * Animate entity alpha.
     * @param pEntity Entity.
     * @param pDuration Animation duration in seconds.
     * @param pFromAlpha Initial alpha value (0 to 1).
     * @param pFinalAlpha Final alpha value (0 to 1).
     * @param pOnAnimationEnd Function to execute at the end of the animation.
     */
    public void alphaAnimation(final Entity pEntity, final float pDuration, final float pFromAlpha,
                               final float pFinalAlpha, IEaseFunction pEaseFunction, final IGameAnimation pOnAnimationEnd) {

        // The modifier is registered without clearing earlier ones, so overlapping alpha modifiers
        // on one entity both run each frame.
        pEntity.registerEntityModifier(new AlphaModifier(pDuration, pFromAlpha, pFinalAlpha, new IEntityModifier.IEntityModifierListener() {
            @Override public void onModifierStarted(IModifier<IEntity> pEntityModifier, IEntity pEntity) { }
            @Override
            public void onModifierFinished(IModifier<IEntity> pEntityModifier, IEntity pEntity) {
                // Sets the exact target alpha on finish, so the final value does not depend on the
                // last frame's interpolation.
                pEntity.setAlpha(pFinalAlpha);
                if (pOnAnimationEnd != null) pOnAnimationEnd.onAnimationEnd();
            }
        }, (pEaseFunction == null) ? IEaseFunction.DEFAULT : pEaseFunction));
    }


    /**
     * Animate card scale.
     * @param card Card
     * @param pDuration Animation duration in seconds.
     * @param pFromScale Initial scale value.
     * @param pToScale Final scale value.
     * @param pOnAnimationEnd Function to execute at the end of the animation.
     */
    public void scaleAnimationCard(final Card card, final float pDuration,
                                   final float pFromScale, final float pToScale,
                                   IEaseFunction pEaseFunc, final IGameAnimation pOnAnimationEnd) {

        // Face and back scale together so a flip midway shows the same size.
        scaleAnimation(card.sprite, pDuration, pFromScale, pToScale, pEaseFunc, null);
        scaleAnimation(card.spriteBack, pDuration, pFromScale, pToScale, pEaseFunc, pOnAnimationEnd);
    }


    public void scaleAnimationCardAndLayers(final Card card, final float pDuration,
                                            final float pFromScale, final float pToScale,
                                            IEaseFunction pEaseFunc, final IGameAnimation pOnAnimationEnd) {

        scaleAnimation(card.sprite, pDuration, pFromScale, pToScale, pEaseFunc, null);
        scaleAnimation(card.spriteBack, pDuration, pFromScale, pToScale, pEaseFunc, null);
        if (card.layerTrump != null) scaleAnimation(card.layerTrump, pDuration, pFromScale, pToScale, pEaseFunc, null);
        if (card.layerNotSelectableCard != null)
            scaleAnimation(card.layerNotSelectableCard, pDuration, pFromScale, pToScale, pEaseFunc, null);

        // Invoked synchronously, before any scaling is visible.
        if (pOnAnimationEnd != null) pOnAnimationEnd.onAnimationEnd();
    }


    /**
     * Animate entity scale (same for X and Y).
     * @param pEntity Entity.
     * @param pDuration Animation duration in seconds.
     * @param pFromScale Initial scale value.
     * @param pFinalScale Final scale value.
     * @param pOnAnimationEnd Function to execute at the end of the animation.
     */
    public void scaleAnimation(final Entity pEntity, final float pDuration, final float pFromScale,
                               final float pFinalScale, IEaseFunction pEaseFunction, final IGameAnimation pOnAnimationEnd) {

        // Uniform scale is expressed as equal X and Y ranges, e.g. 1.0 to 1.2 becomes X 1.0→1.2
        // and Y 1.0→1.2.
        scaleAnimation(pEntity, pDuration, pFromScale, pFinalScale, pFromScale, pFinalScale, pEaseFunction, pOnAnimationEnd);
    }


    /**
     * Animate entity scaleX and Y.
     * @param pEntity Entity.
     * @param pDuration Animation duration in seconds.
     * @param pFromScaleX Initial X scale value.
     * @param pFinalScaleX Final X scale value.
     * @param pFromScaleY Initial Y scale value.
     * @param pFinalScaleY Final Y scale value.
     * @param pOnAnimationEnd Function to execute at the end of the animation.
     */
    public void scaleAnimation(final Entity pEntity, final float pDuration, final float pFromScaleX,
                               final float pFinalScaleX, final float pFromScaleY, final float pFinalScaleY,
                               IEaseFunction pEaseFunction, final IGameAnimation pOnAnimationEnd) {

        pEntity.registerEntityModifier(new ScaleModifier(pDuration, pFromScaleX, pFinalScaleX, pFromScaleY,
                pFinalScaleY, new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pEntityModifier, IEntity pEntity) { }
                    @Override
                    public void onModifierFinished(IModifier<IEntity> pEntityModifier, IEntity pEntity) {
                        // Snaps to the exact target scale on finish.
                        pEntity.setScale(pFinalScaleX, pFinalScaleY);
                        if (pOnAnimationEnd != null) pOnAnimationEnd.onAnimationEnd();
                    }
                }, (pEaseFunction == null) ? IEaseFunction.DEFAULT : pEaseFunction));
    }


    /**
     * Animate card rotation.
     * @param card Card
     * @param pDuration Animation duration in seconds
     * @param pFromRotation Initial rotation in degrees.
     * @param pToRotation Final rotation in degrees.
     * @param pOnAnimationEnd Function to execute at the end of the animation.
     */
    public void rotateAnimationCard(final Card card, final float pDuration,
                                    final float pFromRotation, final float pToRotation,
                                    IEaseFunction pEaseFunc, final IGameAnimation pOnAnimationEnd) {

        // Both sides rotate with identical parameters so they remain stacked.
        rotateAnimation(card.sprite, pDuration, pFromRotation, pToRotation, pEaseFunc, null);
        rotateAnimation(card.spriteBack, pDuration, pFromRotation, pToRotation, pEaseFunc, pOnAnimationEnd);
    }


    /**
     * Animate card and layers rotation.
     * @param card Card
     * @param pDuration Animation duration in seconds
     * @param pFromRotation Initial rotation in degrees.
     * @param pToRotation Final rotation in degrees.
     * @param pOnAnimationEnd Function to execute at the end of the animation.
     */
    public void rotateAnimationCardAndLayers(final Card card, final float pDuration,
                                             final float pFromRotation, final float pToRotation,
                                             IEaseFunction pEaseFunc, final IGameAnimation pOnAnimationEnd) {

        rotateAnimation(card.sprite, pDuration, pFromRotation, pToRotation, pEaseFunc, null);
        rotateAnimation(card.spriteBack, pDuration, pFromRotation, pToRotation, pEaseFunc, null);
        if (card.layerTrump != null) rotateAnimation(card.layerTrump, pDuration, pFromRotation, pToRotation, pEaseFunc, null);
        if (card.layerNotSelectableCard != null)
            rotateAnimation(card.layerNotSelectableCard, pDuration, pFromRotation, pToRotation, pEaseFunc, null);

        // Fires immediately, not after the rotation finishes.
        if (pOnAnimationEnd != null) pOnAnimationEnd.onAnimationEnd();
    }


    /**
     * Rotate entity animation
     * @param pEntity Entity
     * @param pDuration Animation duration in seconds.
     * @param pFromRotation Initial rotation in degrees.
     * @param pFinalRotation Final rotation in degrees.
     * @param pOnAnimationEnd Function to execute at the end of the animation.
     */
    public void rotateAnimation(final Entity pEntity, final float pDuration, final float pFromRotation,
                                final float pFinalRotation, IEaseFunction pEaseFunction, final IGameAnimation pOnAnimationEnd) {

        pEntity.registerEntityModifier(new RotationModifier(pDuration, pFromRotation, pFinalRotation,
                new IEntityModifier.IEntityModifierListener() {
                    @Override public void onModifierStarted(IModifier<IEntity> pEntityModifier, IEntity pEntity) { }
                    @Override
                    public void onModifierFinished(IModifier<IEntity> pEntityModifier, IEntity pEntity) {
                        // Snaps to the exact target rotation in degrees on finish.
                        pEntity.setRotation(pFinalRotation);
                        if (pOnAnimationEnd != null) pOnAnimationEnd.onAnimationEnd();
                    }
                }, (pEaseFunction == null) ? IEaseFunction.DEFAULT : pEaseFunction));
    }


    /**
     * Card movement to the given position in the scene.
     * @param card Card
     * @param pDuration Movement duration in seconds
     * @param pFromPosX Initial X position
     * @param pFinalPosX Final X position
     * @param pFromPosY Initial Y position
     * @param pFinalPosY Final Y position
     * @param pOnAnimationEnd Function to execute at the end of the animation.
     */
    public void moveAnimationCard(final Card card, final float pDuration, final float pFromPosX,
                                  final float pFinalPosX, final float pFromPosY, final float pFinalPosY,
                                  IEaseFunction pEasingFunction, final IGameAnimation pOnAnimationEnd) {

        // The From positions are used as given rather than read from the sprite, so a mismatch
        // with the current position makes the card jump at the start.
        moveAnimation(card.sprite, pDuration, pFromPosX, pFinalPosX, pFromPosY, pFinalPosY,
                pEasingFunction, null);
        moveAnimation(card.spriteBack, pDuration, pFromPosX, pFinalPosX, pFromPosY, pFinalPosY,
                pEasingFunction, pOnAnimationEnd);
    }


    /**
     * Card and layers movement to the given position in the scene.
     * @param card Card
     * @param pDuration Movement duration in seconds
     * @param pFromPosX Initial X position
     * @param pFinalPosX Final X position
     * @param pFromPosY Initial Y position
     * @param pFinalPosY Final Y position
     * @param pOnAnimationEnd Function to execute at the end of the animation.
     */
    public void moveAnimationCardAndLayers(final Card card, final float pDuration, final float pFromPosX,
                                           final float pFinalPosX, final float pFromPosY, final float pFinalPosY,
                                           IEaseFunction pEasingFunction, final IGameAnimation pOnAnimationEnd) {

        moveAnimation(card.sprite, pDuration, pFromPosX, pFinalPosX, pFromPosY, pFinalPosY,
                pEasingFunction, null);
        moveAnimation(card.spriteBack, pDuration, pFromPosX, pFinalPosX, pFromPosY, pFinalPosY,
                pEasingFunction, null);

        // Overlays receive the same absolute coordinates as the sprites, so they are expected to
        // share the sprites' origin and size.
        if (card.layerTrump != null) {
            moveAnimation(card.layerTrump, pDuration, pFromPosX, pFinalPosX, pFromPosY, pFinalPosY,
                    pEasingFunction, null);
        }
        if (card.layerNotSelectableCard != null) {
            moveAnimation(card.layerNotSelectableCard, pDuration, pFromPosX, pFinalPosX, pFromPosY, pFinalPosY,
                    pEasingFunction, null);
        }

        // Invoked synchronously, before the card has moved.
        if (pOnAnimationEnd != null) pOnAnimationEnd.onAnimationEnd();
    }


    /**
     * Entity movement to the given position in the scene.
     * @param pEntity Entity.
     * @param pDuration Movement duration in seconds.
     * @param pFromPosX Initial X position.
     * @param pFinalPosX Final X position.
     * @param pFromPosY Initial Y position.
     * @param pFinalPosY Final Y position.
     * @param pOnAnimationEnd Function to execute at the end of the animation.
     */
    public void moveAnimation(final Entity pEntity, final float pDuration, final float pFromPosX,
                              final float pFinalPosX, final float pFromPosY, final float pFinalPosY,
                              IEaseFunction pEaseFunction, final IGameAnimation pOnAnimationEnd) {

        pEntity.registerEntityModifier(new MoveModifier(pDuration, pFromPosX, pFinalPosX, pFromPosY, pFinalPosY,
                new IEntityModifier.IEntityModifierListener() {
                    @Override public void onModifierStarted(IModifier<IEntity> pEntityModifier, IEntity pEntity) { }
                    @Override
                    public void onModifierFinished(IModifier<IEntity> pEntityModifier, IEntity pEntity) {
                        // Sets the exact final position on finish.
                        pEntity.setPosition(pFinalPosX, pFinalPosY);
                        if (pOnAnimationEnd != null) pOnAnimationEnd.onAnimationEnd();
                    }
                }, (pEaseFunction == null) ? IEaseFunction.DEFAULT : pEaseFunction));
    }


    /**
     * To take advantage of modifier callback.
     * @param pEntity Entity
     * @param pDuration Animation duration in seconds.
     * @param pOnAnimationEnd Function to execute at the end of the animation.
     */
    public void delayAnimation(final Entity pEntity, final float pDuration,
                               final IGameAnimation pOnAnimationEnd) {

        // Changes nothing on the entity; it only schedules the callback after pDuration seconds of
        // that entity's updates, so it stops advancing if the entity is detached or not updated.
        pEntity.registerEntityModifier(new DelayModifier(pDuration, new IEntityModifier.IEntityModifierListener() {
            @Override public void onModifierStarted(IModifier<IEntity> pEntityModifier, IEntity pEntity) { }
            @Override
            public void onModifierFinished(IModifier<IEntity> pEntityModifier, IEntity pEntity) {
                if (pOnAnimationEnd != null) pOnAnimationEnd.onAnimationEnd();
            }
        }));
    }


    /**
     * Animation based on a sprite sheet.
     * @param pTiledTextureRegion Sprite sheet region.
     * @param pFrameDuration Duration of each frame in milliseconds.
     * @param pLoop Whether the animation loops.
     * @return Animated sprite at position (0, 0).
     */
    public AnimatedSprite animateSpriteSheet(final TiledTextureRegion pTiledTextureRegion,
                                             final long[] pFrameDuration, final boolean pLoop) {

        // Plays every frame, from 0 to length-1, so pFrameDuration needs one entry per tile and
        // must not be empty.
        return new AnimatedSprite(0, 0, pTiledTextureRegion).animate(pFrameDuration, 0,
                pFrameDuration.length - 1, pLoop);
    }
}
