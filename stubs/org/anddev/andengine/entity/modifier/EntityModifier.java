// Stands in for AndEngine (GLES1 API) entity modifiers: a plain stand-in, not a renderer.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

/**
 * Runs for a duration in seconds. Its first update tells the listener it started; each update sets the
 * eased value; the last sets the end value exactly, then tells the listener it finished, once.
 */
public abstract class EntityModifier implements IEntityModifier {

    private final float mDuration;
    private final IEntityModifierListener mListener;
    private final IEaseFunction mEaseFunction;
    private float mSecondsElapsed;
    private boolean mStarted;
    private boolean mFinished;

    protected EntityModifier(final float pDuration, final IEntityModifierListener pListener, final IEaseFunction pEaseFunction) {
        this.mDuration = pDuration;
        this.mListener = pListener;
        this.mEaseFunction = (pEaseFunction == null) ? IEaseFunction.DEFAULT : pEaseFunction;
    }

    /** pPercentage is 0 to 1 (eased); 1 at the end. */
    protected abstract void onSetValue(IEntity pEntity, float pPercentage);

    protected static float interpolate(final float pFrom, final float pTo, final float pPercentage) {
        return (pPercentage >= 1) ? pTo : pFrom + (pTo - pFrom) * pPercentage;
    }

    @Override
    public void onUpdate(final float pSecondsElapsed, final IEntity pEntity) {
        if (this.mFinished) {
            return;
        }
        if (!this.mStarted) {
            this.mStarted = true;
            if (this.mListener != null) {
                this.mListener.onModifierStarted(this, pEntity);
            }
        }
        this.mSecondsElapsed = Math.min(this.mSecondsElapsed + pSecondsElapsed, this.mDuration);
        if (this.mSecondsElapsed < this.mDuration) {
            this.onSetValue(pEntity, this.mEaseFunction.getPercentage(this.mSecondsElapsed, this.mDuration));
        } else {
            this.onSetValue(pEntity, 1);
            this.mFinished = true;
            if (this.mListener != null) {
                this.mListener.onModifierFinished(this, pEntity);
            }
        }
    }

    @Override
    public boolean isFinished() {
        return this.mFinished;
    }
}
