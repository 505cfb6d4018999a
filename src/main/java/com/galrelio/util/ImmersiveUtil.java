package com.galrelio.util;

import android.view.View;
import android.view.Window;

/**
 * Full-screen ("immersive sticky") mode: hides the status and navigation bars; a swipe from an
 * edge shows them for a moment.
 */
public class ImmersiveUtil {

	public static void hideSystemUI(Window window) {
		// The layout flags size the content as if the bars were hidden, so it does not jump when a
		// swipe shows them.
		window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
}
