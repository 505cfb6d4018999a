package com.lormeren.smartconsole;

/**
 * Sent by name in a BANNER_ACTION command; the kinds are the banners the ads library counts.
 */
public enum SCBannerType {
	/**
	 * Constant names are sent as text, so renaming one changes the command.
	 */
	STANDARD_BANNER, FULLSCREEN_300X250, INTERSTITIAL
}
