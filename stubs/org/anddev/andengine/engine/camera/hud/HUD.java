// Stands in for AndEngine (GLES1 API) HUD: a plain stand-in, not a renderer.
package org.anddev.andengine.engine.camera.hud;

import org.anddev.andengine.entity.scene.Scene;

/** A scene fixed to the camera. */
public class HUD extends Scene {
}
