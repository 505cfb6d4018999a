// Stands in for AndEngine (GLES1 API) EaseStrongOut: a plain stand-in, not a renderer.
package org.anddev.andengine.util.modifier.ease;

/** Ends slowly: 1 - (1 - t) to the fifth. */
public class EaseStrongOut implements IEaseFunction {

    private static EaseStrongOut INSTANCE;

    private EaseStrongOut() {
    }

    public static EaseStrongOut getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new EaseStrongOut();
        }
        return INSTANCE;
    }

    @Override
    public float getPercentage(final float pSecondsElapsed, final float pDuration) {
        final float t = 1 - pSecondsElapsed / pDuration;
        return 1 - t * t * t * t * t;
    }
}
