// Stands in for AndEngine (GLES1 API) ITexture: a plain stand-in, not a renderer.
package org.anddev.andengine.opengl.texture;

public interface ITexture {

    int getWidth();

    int getHeight();
}
