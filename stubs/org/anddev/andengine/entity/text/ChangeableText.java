// Stands in for AndEngine (GLES1 API) ChangeableText: a plain stand-in, not a renderer.
package org.anddev.andengine.entity.text;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.opengl.font.Font;

/** A line of text, as wide as its font measures it and one line high. */
public class ChangeableText extends RectangularShape {

    /**
     * The text is not kept, only its width.
     */
    public ChangeableText(final float pX, final float pY, final Font pFont, final String pText) {
        super(pX, pY, pFont.getStringWidth(pText), pFont.getLineHeight());
    }
}
