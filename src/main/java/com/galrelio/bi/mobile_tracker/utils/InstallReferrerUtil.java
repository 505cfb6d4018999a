/*
 * Receives a broadcast carrying a "referrer" extra, turns its text into a lowercase key-value map,
 * and hands the map and the raw text to InstallInfoUtil.saveInstallInfo.
 */
package com.galrelio.bi.mobile_tracker.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class InstallReferrerUtil extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent){
        TrackerLogs.logMessage(TrackerLogs.ActionTag.REFERRER_TAG, "Intent Received");
        TrackerLogs.debugLog("Context=" + context + " / Intent=" + intent);

        String referrerString = intent.getExtras().getString("referrer");

        TrackerLogs.debugLog("Referrer is: " + referrerString);

        if(referrerString != null){
            HashMap<String, String> getParams = new HashMap<>();
            String referrerLowerCase = referrerString.toLowerCase();

            // The map is filled only when the lowercased text contains "source" and has at least
            // two "&"-separated parts: "Source=Store&CampaignId=42" gives {source=store,
            // campaignid=42}, while a lone "source=x" gives an empty map.
            if(referrerLowerCase.contains("source")) {
                String[] params = referrerLowerCase.split("&");

                if(params.length > 1) {
                    for (int i = 0; i < params.length; i++) {
                        String[] keyValue = params[i].split("=");

                        // Parts without "=" or with an empty value are dropped, and text after a
                        // second "=" is lost.
                        if (keyValue.length > 1)
                            getParams.put(keyValue[0], keyValue[1]);
                    }
                }
            }

            // The context is set first because shared-preference writes are only logged and
            // skipped while it is unset.
            SharedPreferencesUtil.getInstance().setApplicationContext(context);
            // The original-case referrer string is stored, not the lowercased copy.
            InstallInfoUtil.saveInstallInfo(getParams, referrerString);
        }
    }
}
