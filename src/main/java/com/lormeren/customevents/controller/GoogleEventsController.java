/*
 * Keeps running totals of game and ad events and reports them to Google's AdWords remarketing
 * reporter as custom parameters. Counters live in accumulatedEvents, and custom events wait in
 * customEvents until a connection is available. Both maps are loaded from the default
 * SharedPreferences when the controller is built and are written back as JSON after every change.
 * Each register call updates its counter, tries to send the new total, flushes any pending custom
 * events, and then saves. Because totals are sent rather than increments, a report skipped while
 * offline is covered by the next total that does get through.
 */
package com.lormeren.customevents.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lormeren.connectreachability.ConnectReachability;
import com.lormeren.customevents.helper.CustomEventsInformationHelper;
import com.lormeren.logger.Logger;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.google.gson.Gson;

import java.util.HashMap;

public class GoogleEventsController implements NetworkProtocol
{
    /**
     * Preference keys under which the two maps are stored as JSON strings; changing them loses the
     * previously saved totals.
     */
    private static final String ACCUMULATED_EVENTS_KEY = "GoogleAccumulatedEventsKey";
    private static final String CUSTOM_EVENTS_KEY = "GoogleCustomEventsKey";

    private Logger logger;
    private String application;
    private String conversionId;
    /**
     * Maps an event name to its running total. Values are Integer or Float when set in this
     * process, but Double after a reload from JSON.
     */
    private HashMap accumulatedEvents;
    /**
     * Maps an event name to its latest value, held until the next online flush; a second value for
     * the same name before then replaces the first.
     */
    private HashMap customEvents;

    private Context appCtx;

    public GoogleEventsController(Context ctx, String application,
                                  String conversionId)
    {
        // The application context is kept rather than the caller's context, because it is used
        // later for preferences and reporting.
        this.appCtx = ctx.getApplicationContext();
        // Reachability must exist before any send, because checkAndSendEvent asks its instance
        // whether the device is connected.
        ConnectReachability.createInstance(appCtx);
        this.logger = Logger.getLogger(CustomEventsInformationHelper.getLibName());
        this.application = application;
        this.conversionId = conversionId;
        // Both maps must be ready before the first register call, so saved data is restored here.
        loadSavedEvents();
    }

    @Override
    public void registerMinutesPlayed(float minutesPlayed)
    {
        // Gson restores saved numbers as Double, and the key may not exist yet
        Number counter = (Number) accumulatedEvents.get("total_minutes_in_app");
        // Example: a saved total of 10.0 plus 2.5 minutes gives 12.5, which is stored as a Float
        // and sent as "12.5".
        float newValue = (counter == null ? 0f : counter.floatValue()) + minutesPlayed;
        accumulatedEvents.put("total_minutes_in_app", newValue);
        checkAndSendEvent("total_minutes_in_app", String.format("%.1f", newValue));
        checkAndSendCurrentCustomEvents();
        saveCurrentEvents();
    }

    @Override
    public void registerAppOpenedToday()
    {
        incrementAndSendAccumulatedEvent("total_days_played");
    }

    @Override
    public void registerEndOfGame()
    {
        incrementAndSendAccumulatedEvent("total_games_finished");
    }

    @Override
    public void registerImpressionOfStandardBanner()
    {
        incrementAndSendAccumulatedEvent("total_standard_banner_impressions");
    }

    @Override
    public void registerImpressionOfInterstitial()
    {
        incrementAndSendAccumulatedEvent("total_interstitial_impressions");
    }

    @Override
    public void registerImpressionOfFullScreen300x250()
    {
        incrementAndSendAccumulatedEvent("total_fullscreen_300x250_impressions");
    }

    @Override
    public void registerClickOfStandardBanner()
    {
        incrementAndSendAccumulatedEvent("total_standard_banner_clicks");
    }

    @Override
    public void registerClickOfInterstitial()
    {
        incrementAndSendAccumulatedEvent("total_interstitial_clicks");
    }

    @Override
    public void registerClickOfFullScreen300x250()
    {
        incrementAndSendAccumulatedEvent("total_fullscreen_300x250_clicks");
    }

    @Override
    public void registerCustomEvent(String event, String value)
    {
        // The value is queued first and only leaves the map when a connected flush sends it.
        customEvents.put(event, value);
        checkAndSendCurrentCustomEvents();
        // Saving after the flush means a queue that was sent is stored empty, while one that was
        // not sent survives a restart.
        saveCurrentEvents();
    }

    @Override
    public void setExistingUser()
    {

    }

    @Override
    public void onResume(Activity activity)
    {

    }

    private void incrementAndSendAccumulatedEvent(String key)
    {
        // Gson restores saved numbers as Double, and the key may not exist yet
        Number counter = (Number) accumulatedEvents.get(key);
        // Example: a saved 3.0 reads as 3, becomes 4, and is sent as "4". A missing key starts
        // from 0, so the first call sends "1".
        Integer newValue = (counter == null ? 0 : counter.intValue()) + 1;
        accumulatedEvents.put(key, newValue);
        checkAndSendEvent(key, String.format("%d", newValue));
        checkAndSendCurrentCustomEvents();
        saveCurrentEvents();
    }

    /**
     * When offline, the value is not queued, unlike custom events; only a log line records the
     * skipped send.
     */
    private void checkAndSendEvent(Object key, String value)
    {
        if (ConnectReachability.instance().isConnected())
        {
            logger.debug(String.format("(%s) Sending event to google:", getClass().getName()));
            HashMap customParameters = new HashMap();
            customParameters.put("application", application);
            // Each report carries the application name alongside the one event key and its value.
            customParameters.put(key, value);

            for (Object k : customParameters.keySet())
            {
                // Both values put into this map are strings, so the cast holds.
                String v = (String) customParameters.get(k);
                logger.debug(String.format("%s -> %s", k, v));
            }

            AdWordsRemarketingReporter.reportWithConversionId(appCtx, conversionId, customParameters);
        }
        else
        {
            logger.debug(String.format("(%s) Could not send event to Google since there is no connection available.", getClass().getName()));
        }
    }

    /**
     * Sends every queued custom event as its own report and empties the queue only when connected.
     * Offline, the queue is left for the next register call to retry.
     */
    private void checkAndSendCurrentCustomEvents()
    {
        if (ConnectReachability.instance().isConnected())
        {
            for (Object key : customEvents.keySet())
            {
                String value = (String) customEvents.get(key);
                checkAndSendEvent(key, value);
            }
            customEvents.clear();
        }
    }

    private void loadSavedEvents()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appCtx);
        Gson gson = new Gson();
        String jsonString = prefs.getString(ACCUMULATED_EVENTS_KEY, null);
        if (jsonString != null)
        {
            // Gson gives back a map whose numeric values are Double, which is why the readers go
            // through Number.
            accumulatedEvents = gson.fromJson(jsonString, HashMap.class);
        }
        else
        {
            // No saved data yet, so the controller starts from empty maps.
            accumulatedEvents = new HashMap();
        }
        jsonString = prefs.getString(CUSTOM_EVENTS_KEY, null);
        if (jsonString != null)
        {
            customEvents = gson.fromJson(jsonString, HashMap.class);
        }
        else
        {
            customEvents = new HashMap();
        }
    }

    private void saveCurrentEvents()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appCtx);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        editor.putString(ACCUMULATED_EVENTS_KEY, gson.toJson(accumulatedEvents));
        editor.putString(CUSTOM_EVENTS_KEY, gson.toJson(customEvents));
        // apply writes asynchronously, so the in-memory maps remain the source of truth for the
        // current process.
        editor.apply();
    }
}
