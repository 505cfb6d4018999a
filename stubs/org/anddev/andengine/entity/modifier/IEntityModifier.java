// Stands in for AndEngine (GLES1 API) IEntityModifier: a plain stand-in, not a renderer.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.IModifier;

public interface IEntityModifier extends IModifier<IEntity> {

    /** Told once when the modifier first updates and once when it ends. */
    interface IEntityModifierListener {

        void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem);

        void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem);
    }
}
