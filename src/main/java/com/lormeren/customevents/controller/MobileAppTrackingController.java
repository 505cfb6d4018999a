/*
 * Wraps a MobileAppTracker instance that handles session measurement for this network. The
 * constructor sets up the tracker with the advertiser id and conversion key and attaches the
 * device's Android ID. The per-event register methods are all empty, so only setExistingUser and
 * onResume reach the tracker. Each onResume call passes the activity's referral sources and then
 * measures one session.
 */
package com.lormeren.customevents.controller;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.lormeren.customevents.helper.CustomEventsInformationHelper;
import com.lormeren.logger.Logger;
import com.mobileapptracker.MobileAppTracker;

public class MobileAppTrackingController implements NetworkProtocol
{
    private Logger logger;
    private MobileAppTracker tracker;

    public MobileAppTrackingController(Context ctx, String MATAdvertiserID, String MATConversionKey)
    {
        CustomEventsInformationHelper.instance();
        logger = Logger.getLogger(CustomEventsInformationHelper.getLibName());
        tracker = MobileAppTracker.init(ctx, MATAdvertiserID, MATConversionKey);

        // The Android ID is read once, at construction, and is set on the tracker.
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        tracker.setAndroidId(androidId);
    }

    @Override
    public void registerMinutesPlayed(float minutesPlayed)
    {

    }

    @Override
    public void registerAppOpenedToday()
    {

    }

    @Override
    public void registerEndOfGame()
    {

    }

    @Override
    public void registerImpressionOfStandardBanner()
    {

    }

    @Override
    public void registerImpressionOfFullScreen300x250()
    {

    }

    @Override
    public void registerImpressionOfInterstitial()
    {

    }

    @Override
    public void registerClickOfStandardBanner()
    {

    }

    @Override
    public void registerClickOfFullScreen300x250()
    {

    }

    @Override
    public void registerClickOfInterstitial()
    {

    }

    @Override
    public void registerCustomEvent(String event, String value)
    {

    }

    @Override
    public void setExistingUser()
    {
        tracker.setExistingUser(true);
    }

    @Override
    public void onResume(Activity activity)
    {
        // Referral sources are taken from the resuming activity before the session is measured.
        tracker.setReferralSources(activity);
        tracker.measureSession();
    }
}
