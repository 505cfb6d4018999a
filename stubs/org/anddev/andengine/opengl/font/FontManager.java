// Stands in for AndEngine (GLES1 API) FontManager: not a renderer; it records the fonts.
package org.anddev.andengine.opengl.font;

import java.util.ArrayList;

public class FontManager {

    private final ArrayList<Font> mFontsManaged = new ArrayList<Font>();

    public void loadFont(final Font pFont) {
        this.mFontsManaged.add(pFont);
    }

    public void loadFonts(final Font... pFonts) {
        for (final Font font : pFonts) {
            this.loadFont(font);
        }
    }
}
