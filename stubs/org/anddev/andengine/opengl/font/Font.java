// Stands in for AndEngine (GLES1 API) Font: a plain stand-in, not a renderer.
package org.anddev.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.anddev.andengine.opengl.texture.ITexture;

/** A typeface at a size and colour; it measures text (nothing is drawn into its texture). */
public class Font {

    private final ITexture mTexture;
    private final Paint mPaint = new Paint();

    public Font(final ITexture pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
        this.mTexture = pTexture;
        this.mPaint.setTypeface(pTypeface);
        this.mPaint.setTextSize(pSize);
        this.mPaint.setAntiAlias(pAntiAlias);
        this.mPaint.setColor(pColor);
    }

    public int getStringWidth(final String pText) {
        return (int) Math.ceil(this.mPaint.measureText(pText));
    }

    public int getLineHeight() {
        final Paint.FontMetrics fontMetrics = this.mPaint.getFontMetrics();
        return (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }
}
