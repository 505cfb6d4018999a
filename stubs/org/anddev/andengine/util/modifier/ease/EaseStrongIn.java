// Stands in for AndEngine (GLES1 API) EaseStrongIn: a plain stand-in, not a renderer.
package org.anddev.andengine.util.modifier.ease;

/** Starts slowly: t to the fifth. */
public class EaseStrongIn implements IEaseFunction {

    private static EaseStrongIn INSTANCE;

    private EaseStrongIn() {
    }

    public static EaseStrongIn getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new EaseStrongIn();
        }
        return INSTANCE;
    }

    @Override
    public float getPercentage(final float pSecondsElapsed, final float pDuration) {
        final float t = pSecondsElapsed / pDuration;
        return t * t * t * t * t;
    }
}
