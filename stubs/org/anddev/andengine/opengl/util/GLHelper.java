// Stands in for AndEngine (GLES1 API) GLHelper: nothing is drawn, so it does nothing.
package org.anddev.andengine.opengl.util;

import javax.microedition.khronos.opengles.GL10;

public class GLHelper {

    public static void enableDither(final GL10 pGL) {
    }
}
