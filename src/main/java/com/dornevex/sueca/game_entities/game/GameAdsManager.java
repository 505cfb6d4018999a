package com.dornevex.sueca.game_entities.game;

import com.lormeren.appengine.AppEngine;

/**
 * The game's ads, through the SmartAds plugin: each call fires an AppEngine trigger that the
 * SmartAds configuration (triggerPlacementMap) maps to a placement.
 */
public class GameAdsManager {
	private static final String TRIGGER_BANNER_SHOW = "show_banner";
	private static final String TRIGGER_BANNER_HIDE = "hide_banner";
	private static final String TRIGGER_MATCH_START = "match_start";
	private static final String TRIGGER_MATCH_END = "match_end";

	/**
	 * The standard banner, in the current activity's ad_container.
	 */
	public static void showStandardBanner() {
		AppEngine.instance().executeTrigger(TRIGGER_BANNER_SHOW);
	}

	public static void hideStandardBanner() {
		AppEngine.instance().executeTrigger(TRIGGER_BANNER_HIDE);
	}

	/**
	 * In the match: the banner is hidden while a popup shows, and shown otherwise.
	 */
	public static void checkBannerVisibility() {
		if (GameScreen.getInstance().hasPopupShowing())
			hideStandardBanner();
		else
			showStandardBanner();
	}

	public static void showMatchStartInterstitial() {
		AppEngine.instance().executeTrigger(TRIGGER_MATCH_START);
	}

	public static void showMatchEndInterstitial() {
		AppEngine.instance().executeTrigger(TRIGGER_MATCH_END);
	}
}
