// Stands in for AndEngine (GLES1 API) IBackground: a plain stand-in, not a renderer.
package org.anddev.andengine.entity.scene.background;

/** What a scene shows behind its entities. */
public interface IBackground {
}
