// Stands in for AndEngine (GLES1 API) GLHelper: not a renderer, so it does nothing.
package org.anddev.andengine.opengl.util;

import javax.microedition.khronos.opengles.GL10;

public class GLHelper {

    public static void enableDither(final GL10 pGL) {
    }
}
