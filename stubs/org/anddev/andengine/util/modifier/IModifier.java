// Stands in for AndEngine (GLES1 API) IModifier: a plain stand-in, not a renderer.
package org.anddev.andengine.util.modifier;

/** Changes a value of pItem over time. */
public interface IModifier<T> {

    void onUpdate(float pSecondsElapsed, T pItem);

    boolean isFinished();
}
