// Stands in for AndEngine (GLES1 API) TextureRegionFactory: a plain stand-in, not a renderer.
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.ITexture;

public class TextureRegionFactory {

    /** A new region each call, so each can be moved on its own. */
    public static TextureRegion extractFromTexture(final ITexture pTexture, final int pTexturePositionX, final int pTexturePositionY,
                                                   final int pWidth, final int pHeight, final boolean pClampToEdge) {
        return new TextureRegion(pTexture, pTexturePositionX, pTexturePositionY, pWidth, pHeight);
    }
}
