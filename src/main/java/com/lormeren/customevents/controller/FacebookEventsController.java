/*
 * Forwards each game and ad event to the Facebook SDK's AppEventsLogger, one named event per
 * interface method, and echoes every call to the library's debug logger. The constructor builds
 * both loggers, so it must run before any register call. Only registerMinutesPlayed passes a
 * number to sum; the other counters log a bare event, and registerCustomEvent sends its value as a
 * bundle parameter. No state is kept between calls.
 */
package com.lormeren.customevents.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.lormeren.customevents.helper.CustomEventsInformationHelper;
import com.lormeren.logger.Logger;

public class FacebookEventsController implements NetworkProtocol
{
    private Logger logger;
    private AppEventsLogger appEventsLogger;

    public FacebookEventsController(Context ctx)
    {
        CustomEventsInformationHelper.instance();
        logger = Logger.getLogger(CustomEventsInformationHelper.getLibName());
        // The app events logger is bound to the context passed in here and is reused for every
        // later event.
        appEventsLogger = AppEventsLogger.newLogger(ctx);
    }

    @Override
    public void registerMinutesPlayed(float minutesPlayed)
    {
        // The minutes go in as the value to sum, so logged totals add up across calls: calls with
        // 2.5 and 1.5 give a summed value of 4.0. The debug line prints it with %f, for example
        // 2.500000.
        appEventsLogger.logEvent("total_minutes_in_app", minutesPlayed);
        logger.debug(String.format("(%s) Log Facebook Event: %s (valueToSum: %f)", getClass().getName(), "total_minutes_in_app", minutesPlayed));
    }

    @Override
    public void registerAppOpenedToday()
    {
        // Logged with no value, so each call counts as one occurrence of the event.
        appEventsLogger.logEvent("total_days_played");
        logger.debug(String.format("(%s) Log Facebook Event: %s", getClass().getName(), "total_days_played"));
    }

    @Override
    public void registerEndOfGame()
    {
        appEventsLogger.logEvent("total_games_finished");
        logger.debug(String.format("(%s) Log Facebook Event: %s", getClass().getName(), "total_games_finished"));
    }

    @Override
    public void registerImpressionOfStandardBanner()
    {
        appEventsLogger.logEvent("total_standard_banner_impressions");
        logger.debug(String.format("(%s) Log Facebook Event: %s", getClass().getName(), "total_standard_banner_impressions"));
    }

    @Override
    public void registerImpressionOfFullScreen300x250()
    {
        appEventsLogger.logEvent("total_fullscreen_300x250_impressions");
        logger.debug(String.format("(%s) Log Facebook Event: %s", getClass().getName(), "total_fullscreen_300x250_impressions"));
    }

    @Override
    public void registerImpressionOfInterstitial()
    {
        appEventsLogger.logEvent("total_interstitial_impressions");
        logger.debug(String.format("(%s) Log Facebook Event: %s", getClass().getName(), "total_interstitial_impressions"));
    }

    @Override
    public void registerClickOfStandardBanner()
    {
        appEventsLogger.logEvent("total_standard_banner_clicks");
        logger.debug(String.format("(%s) Log Facebook Event: %s", getClass().getName(), "total_standard_banner_clicks"));
    }

    @Override
    public void registerClickOfFullScreen300x250()
    {
        appEventsLogger.logEvent("total_fullscreen_300x250_clicks");
        logger.debug(String.format("(%s) Log Facebook Event: %s", getClass().getName(), "total_fullscreen_300x250_clicks"));
    }

    @Override
    public void registerClickOfInterstitial()
    {
        appEventsLogger.logEvent("total_interstitial_clicks");
        logger.debug(String.format("(%s) Log Facebook Event: %s", getClass().getName(), "total_interstitial_clicks"));
    }

    @Override
    public void registerCustomEvent(String event, String value)
    {
        // The event name doubles as the parameter key: registerCustomEvent("level", "3") logs an
        // event named "level" whose bundle holds level -> "3".
        Bundle bundle = new Bundle();
        bundle.putString(event, value);
        appEventsLogger.logEvent(event, bundle);
        logger.debug(String.format("(%s) Log Facebook Event: %s (parameter: %s -> %s)", getClass().getName(), event, event, value));
    }

    /**
     * Empty: this network records nothing for this call, and the method exists only to satisfy
     * NetworkProtocol.
     */
    @Override
    public void setExistingUser()
    {

    }

    /**
     * Also empty, so no per-resume work is done for this network.
     */
    @Override
    public void onResume(Activity activity)
    {

    }
}
