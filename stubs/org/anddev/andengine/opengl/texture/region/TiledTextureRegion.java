// Stands in for AndEngine (GLES1 API) TiledTextureRegion: a plain stand-in, not a renderer.
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.ITexture;

/** A region cut into columns by rows of equal tiles, numbered row by row; one is current. */
public class TiledTextureRegion extends TextureRegion {

    private final int mTileColumns;
    private final int mTileRows;
    private int mCurrentTileIndex;

    public TiledTextureRegion(final ITexture pTexture, final int pTexturePositionX, final int pTexturePositionY,
                              final int pWidth, final int pHeight, final int pTileColumns, final int pTileRows) {
        super(pTexture, pTexturePositionX, pTexturePositionY, pWidth, pHeight);
        this.mTileColumns = pTileColumns;
        this.mTileRows = pTileRows;
    }

    public int getTileWidth() {
        return this.getWidth() / this.mTileColumns;
    }

    public int getTileHeight() {
        return this.getHeight() / this.mTileRows;
    }

    public void setCurrentTileIndex(final int pTileIndex) {
        // Unlike AndEngine, this stub only stores the index and moves no tile.
        this.mCurrentTileIndex = pTileIndex;
    }
}
