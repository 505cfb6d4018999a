// Stands in for AndEngine (GLES1 API) TextureOptions: a plain stand-in, not a renderer.
package org.anddev.andengine.opengl.texture;

/** How a texture would be filtered; nothing is drawn, so only the name is kept. */
public class TextureOptions {

    public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions();

    private TextureOptions() {
    }
}
