// Stands in for AndEngine (GLES1 API) RepeatingSpriteBackground: a plain stand-in, not a renderer.
package org.anddev.andengine.entity.scene.background;

import org.anddev.andengine.opengl.texture.TextureManager;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;

/** An image tiled over the camera's width and height. */
public class RepeatingSpriteBackground implements IBackground {

    private final float mCameraWidth;
    private final float mCameraHeight;
    private final AssetBitmapTextureAtlasSource mBitmapTextureAtlasSource;

    /**
     * Unlike AndEngine, this loads no texture: pTextureManager is ignored.
     */
    public RepeatingSpriteBackground(final float pCameraWidth, final float pCameraHeight, final TextureManager pTextureManager,
                                     final AssetBitmapTextureAtlasSource pBitmapTextureAtlasSource) {
        this.mCameraWidth = pCameraWidth;
        this.mCameraHeight = pCameraHeight;
        this.mBitmapTextureAtlasSource = pBitmapTextureAtlasSource;
    }
}
