// Stands in for AndEngine (GLES1 API) DelayModifier: a plain stand-in, not a renderer.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

/** Changes nothing; only waits. */
public class DelayModifier extends EntityModifier {

    public DelayModifier(final float pDuration, final IEntityModifierListener pListener) {
        super(pDuration, pListener, null);
    }

    @Override
    protected void onSetValue(final IEntity pEntity, final float pPercentage) {
    }
}
