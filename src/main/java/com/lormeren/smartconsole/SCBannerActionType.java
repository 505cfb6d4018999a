package com.lormeren.smartconsole;

/**
 * Sent by name in a BANNER_ACTION command.
 */
public enum SCBannerActionType {
	/**
	 * Constant names are sent as text, so renaming one changes the command.
	 */
	IMPRESSION, CLICK
}
