/*
 * Builds events in the "custom" category with a name the caller chooses and no protected keys, so
 * any property can be added or overwritten.
 */
package com.galrelio.bi.mobile_tracker.events;

import java.util.HashMap;

public class CustomEvent extends TrackerEvents {

    private static String CUSTOM = "custom";

    public CustomEvent(String customName){
        this.category = CUSTOM;
        this.name = customName;
        this.protectedKeys = new String[0];
    }

    public CustomEvent(String customName, HashMap<String, String> customProperties){
        this.category = CUSTOM;
        this.name = customName;
        // The caller's map is kept as this event's properties, so later addEventProperty calls
        // write into that same map.
        this.properties = customProperties;
        this.protectedKeys = new String[0];
    }

    public void addEventProperty(String key, String value){
        this.setKeyValue(key, value);
    }

}
