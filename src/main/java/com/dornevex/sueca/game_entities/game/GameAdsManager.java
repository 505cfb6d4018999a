package com.dornevex.sueca.game_entities.game;

import com.lormeren.appengine.AppEngine;

/**
 * The match's ads, asked of SmartAds through AppEngine triggers (SmartAds maps each trigger to its
 * placements): the standard banner, kept hidden while a popup covers the table, and the
 * interstitials at the start and at the end of a match or round.
 */
public class GameAdsManager
{
	public static void showStandardBanner()
	{
		// Each trigger name must match a trigger in the app configuration, or SmartAds does
		// nothing.
		AppEngine.instance().executeTrigger("ShowStandardBanner");
	}
	
	public static void hideStandardBanner()
	{
		AppEngine.instance().executeTrigger("HideStandardBanner");
	}
	
	public static void checkBannerVisibility()
	{
		// With no GameScreen (no match on screen) the banner is shown.
		final GameScreen	game	= GameScreen.getInstance();
		
		if (game != null && game.hasPopupShowing())
			hideStandardBanner();
		else
			showStandardBanner();
	}
	
	public static void showMatchStartInterstitial()
	{
		AppEngine.instance().executeTrigger("MatchStartInterstitial");
	}
	
	public static void showMatchEndInterstitial()
	{
		AppEngine.instance().executeTrigger("MatchEndInterstitial");
	}
}
