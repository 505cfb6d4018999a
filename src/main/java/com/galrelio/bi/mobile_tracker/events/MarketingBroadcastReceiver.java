/*
 * Turns an ad broadcast into a MarketingEvent and passes it to the callback given at construction.
 * The intent extras are read with MarketingEvent's key constants plus "eventType". The event name
 * is chosen by matching eventType against the strings of MarketingEvent.EventName.
 */
package com.galrelio.bi.mobile_tracker.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galrelio.bi.mobile_tracker.interfaces.CallbackInterface;
import com.galrelio.bi.mobile_tracker.utils.TrackerLogs;

public class MarketingBroadcastReceiver extends BroadcastReceiver{

    /**
     * onReceive reads only the extras and never checks the intent's action itself.
     */
    public static String SMARTADS_BROADCAST_INTENT = "com.lormeren.smartad.eventBroadcast";
    private CallbackInterface broadcastReceivedCallback;

    public MarketingBroadcastReceiver(CallbackInterface callback){
        broadcastReceivedCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Retrieve data from intent
        TrackerLogs.debugLog("Context=" + context + " / Intent=" + intent);
        // The intent must carry extras, including an eventType extra; without them the calls below
        // throw NullPointerException.
        Bundle intentValues = intent.getExtras();

        String tag = intentValues.getString(MarketingEvent.TAG);
        String adPlacement = intentValues.getString(MarketingEvent.AD_PLACEMENT);
        String adFormat = intentValues.getString(MarketingEvent.AD_FORMAT);
        String adNetwork = intentValues.getString(MarketingEvent.AD_NETWORK);
        String screenName = intentValues.getString(MarketingEvent.SCREEN_NAME);
        String resolution = intentValues.getString(MarketingEvent.RESOLUTION);
        String eventType = intentValues.getString("eventType");

        // Create event object
        MarketingEvent marketingObject = null;
        // "adClick" yields an AD_CLICK event and "adImpression" an AD_IMPRESSION event; any other
        // value leaves marketingObject null.
        if(eventType.equals(MarketingEvent.EventName.AD_CLICK.value)){
            marketingObject = new MarketingEvent(MarketingEvent.EventName.AD_CLICK, adNetwork,
                                    adFormat, tag, adPlacement, resolution, screenName);

        }else if(eventType.equals(MarketingEvent.EventName.AD_IMPRESSION.value)){
            marketingObject = new MarketingEvent(MarketingEvent.EventName.AD_IMPRESSION, adNetwork,
                                    adFormat, tag, adPlacement, resolution, screenName);
        }

        // For an unrecognised eventType the callback receives null, so its handler has to allow
        // for that.
        broadcastReceivedCallback.marketingBroadcastResult(marketingObject);

    }
}
