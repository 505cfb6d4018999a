// Stands in for AndEngine (GLES1 API) BitmapTextureAtlas: a plain stand-in, not a renderer.
package org.anddev.andengine.opengl.texture.atlas.bitmap;

import org.anddev.andengine.opengl.texture.ITexture;
import org.anddev.andengine.opengl.texture.TextureOptions;

/** A texture of the given size that images are placed into (see BitmapTextureAtlasTextureRegionFactory). */
public class BitmapTextureAtlas implements ITexture {

    private final int mWidth;
    private final int mHeight;
    private final TextureOptions mTextureOptions;

    /**
     * Unchecked here; AndEngine requires power-of-two sizes.
     */
    public BitmapTextureAtlas(final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
        this.mWidth = pWidth;
        this.mHeight = pHeight;
        this.mTextureOptions = pTextureOptions;
    }

    @Override
    public int getWidth() {
        return this.mWidth;
    }

    @Override
    public int getHeight() {
        return this.mHeight;
    }
}
