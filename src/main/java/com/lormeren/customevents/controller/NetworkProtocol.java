package com.lormeren.customevents.controller;

import android.app.Activity;

/**
 * One event network that CustomEvents fans each game and ad event out to.
 */
public interface NetworkProtocol
{
    /**
     * The time is given in minutes; fractions of a minute are allowed.
     */
    void registerMinutesPlayed(float minutesPlayed);

    void registerAppOpenedToday();

    void registerEndOfGame();

    void registerImpressionOfStandardBanner();

    void registerImpressionOfFullScreen300x250();

    void registerImpressionOfInterstitial();

    void registerClickOfStandardBanner();

    void registerClickOfFullScreen300x250();

    void registerClickOfInterstitial();

    void registerCustomEvent(String event, String value);

    void setExistingUser();

    void onResume(Activity activity);
}
