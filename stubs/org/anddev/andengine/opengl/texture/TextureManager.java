// Stands in for AndEngine (GLES1 API) TextureManager: not a renderer; it records the textures.
package org.anddev.andengine.opengl.texture;

import java.util.ArrayList;

public class TextureManager {

    private final ArrayList<ITexture> mTexturesLoaded = new ArrayList<ITexture>();

    /** @return false when the texture was loaded already. */
    public boolean loadTexture(final ITexture pTexture) {
        if (this.mTexturesLoaded.contains(pTexture)) {
            return false;
        }
        return this.mTexturesLoaded.add(pTexture);
    }

    public void loadTextures(final ITexture... pTextures) {
        for (final ITexture texture : pTextures) {
            this.loadTexture(texture);
        }
    }
}
