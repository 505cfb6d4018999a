// Stands in for AndEngine (GLES1 API) BitmapTextureAtlasTextureRegionFactory: a plain stand-in, not a renderer.
package org.anddev.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;

import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/** Places an asset image at a point of an atlas and returns the region it covers, as large as the image. */
public class BitmapTextureAtlasTextureRegionFactory {

    public static TextureRegion createFromAsset(final BitmapTextureAtlas pBitmapTextureAtlas, final Context pContext,
                                                final String pAssetPath, final int pTexturePositionX, final int pTexturePositionY) {
        final AssetBitmapTextureAtlasSource source = new AssetBitmapTextureAtlasSource(pContext, pAssetPath);
        // Unlike AndEngine, this stub never adds the image to the atlas; it only builds the
        // region.
        return new TextureRegion(pBitmapTextureAtlas, pTexturePositionX, pTexturePositionY, source.getWidth(), source.getHeight());
    }

    public static TiledTextureRegion createTiledFromAsset(final BitmapTextureAtlas pBitmapTextureAtlas, final Context pContext,
                                                          final String pAssetPath, final int pTexturePositionX, final int pTexturePositionY,
                                                          final int pTileColumns, final int pTileRows) {
        final AssetBitmapTextureAtlasSource source = new AssetBitmapTextureAtlasSource(pContext, pAssetPath);
        return new TiledTextureRegion(pBitmapTextureAtlas, pTexturePositionX, pTexturePositionY, source.getWidth(), source.getHeight(),
                pTileColumns, pTileRows);
    }
}
