/*
 * Holds two mutable UI flags, whether a banner can be shown and whether fullscreen interception is
 * possible; both stay false until a setter is called.
 */
package com.lormeren.appengine.applicationstate;

public class UIState {
	
	private boolean fullscreenInterceptionPossible;
	private boolean bannerCanBeShown;

	public void setFullscreenInterceptionPossible(boolean fullscreenInterceptionPossible) {
		this.fullscreenInterceptionPossible = fullscreenInterceptionPossible;
	}
	
	public void setBannerCanBeShown(boolean bannerCanBeShown) {
		this.bannerCanBeShown = bannerCanBeShown;
	}
	
	public boolean bannerCanBeShown() {
		return bannerCanBeShown;
	}
	
	public boolean fullscreenInterceptionPossible() {
		return fullscreenInterceptionPossible;
	}
}
