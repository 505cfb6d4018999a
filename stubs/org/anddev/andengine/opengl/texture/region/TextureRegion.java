// Stands in for AndEngine (GLES1 API) TextureRegion: a plain stand-in, not a renderer.
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.ITexture;

/** A rectangle of a texture; setTexturePosition moves it (the sprites that show it change frame). */
public class TextureRegion {

    private int mTexturePositionX;
    private int mTexturePositionY;
    private final int mWidth;
    private final int mHeight;

    /**
     * Unlike AndEngine, which keeps pTexture for getTexture, this stub drops it.
     */
    public TextureRegion(final ITexture pTexture, final int pTexturePositionX, final int pTexturePositionY,
                         final int pWidth, final int pHeight) {
        this.mTexturePositionX = pTexturePositionX;
        this.mTexturePositionY = pTexturePositionY;
        this.mWidth = pWidth;
        this.mHeight = pHeight;
    }

    public int getTexturePositionX() {
        return this.mTexturePositionX;
    }

    public int getTexturePositionY() {
        return this.mTexturePositionY;
    }

    public void setTexturePosition(final int pTexturePositionX, final int pTexturePositionY) {
        this.mTexturePositionX = pTexturePositionX;
        this.mTexturePositionY = pTexturePositionY;
    }

    public int getWidth() {
        return this.mWidth;
    }

    public int getHeight() {
        return this.mHeight;
    }
}
