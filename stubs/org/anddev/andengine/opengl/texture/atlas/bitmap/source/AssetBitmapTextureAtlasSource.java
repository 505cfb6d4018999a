// Stands in for AndEngine (GLES1 API) AssetBitmapTextureAtlasSource: a plain stand-in, not a renderer.
package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/** An image in the assets; only its size is read. A missing image has size 0. */
public class AssetBitmapTextureAtlasSource {

    private int mWidth;
    private int mHeight;

    public AssetBitmapTextureAtlasSource(final Context pContext, final String pAssetPath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = pContext.getAssets().open(pAssetPath)) {
            BitmapFactory.decodeStream(in, null, options);
            this.mWidth = Math.max(0, options.outWidth);
            this.mHeight = Math.max(0, options.outHeight);
        } catch (final IOException e) {
            Log.e("AndEngine", "No asset " + pAssetPath, e);
        }
    }

    public int getWidth() {
        return this.mWidth;
    }

    public int getHeight() {
        return this.mHeight;
    }
}
