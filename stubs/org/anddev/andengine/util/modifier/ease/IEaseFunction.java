// Stands in for AndEngine (GLES1 API) IEaseFunction: a plain stand-in, not a renderer.
package org.anddev.andengine.util.modifier.ease;

/** Maps elapsed time to the share (0 to 1) of the change done. */
public interface IEaseFunction {

    /** Linear. */
    IEaseFunction DEFAULT = new IEaseFunction() {
        @Override
        public float getPercentage(final float pSecondsElapsed, final float pDuration) {
            return pSecondsElapsed / pDuration;
        }
    };

    float getPercentage(float pSecondsElapsed, float pDuration);
}
