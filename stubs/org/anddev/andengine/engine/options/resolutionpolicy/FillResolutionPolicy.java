// Stands in for AndEngine (GLES1 API) FillResolutionPolicy: a plain stand-in, not a renderer.
package org.anddev.andengine.engine.options.resolutionpolicy;

/** The camera's world is stretched over the whole render view (see Engine.onTouch). */
public class FillResolutionPolicy {
}
