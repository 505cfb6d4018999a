/*
 * Base for all event types: it records the creation time and holds the category, name and string
 * properties that subclasses fill in. Subclasses write their own fields through setKeyValue and
 * declare which keys outside callers may not overwrite.
 */
package com.galrelio.bi.mobile_tracker.events;

import com.galrelio.bi.mobile_tracker.utils.TrackerLogs;

import java.util.HashMap;

public class TrackerEvents {

    protected String category;
    protected String name;
    protected String timestamp;
    protected HashMap<String, String> properties;

    protected String[] protectedKeys;

    protected TrackerEvents(){

        long tsLong = (System.currentTimeMillis() / 1000);
        // Whole seconds as text, so a clock reading of 5999 ms becomes "5".
        this.timestamp = tsLong + "";
    }

    protected void setKeyValue(String key, String value){

        // The map is created on first write, so getProperties returns null for an event that never
        // received a property.
        if(properties == null){
            properties = new HashMap<String, String>();
        }

        properties.put(key, value);
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public HashMap<String, String> getProperties() {
        return properties;
    }

    public String[] getEventProtectedKeys() {
        return protectedKeys;
    }

    public void addEventProperty(String key, String value){

        // protectedKeys must be non-null here; every constructor of CustomEvent, GameEvent,
        // MarketingEvent, RevenueEvent and SessionEvent sets it, using an empty array when nothing
        // is protected.
        for(String protectedKey : protectedKeys){
            // On a RevenueEvent, for example, the key "price" matches, so the call is logged and
            // ignored, while "store" passes the loop and is added.
            if(key.equals(protectedKey)){
                TrackerLogs.logMessage(TrackerLogs.ActionTag.ERROR_TAG, "Cannot overwrite the value of protected key: " +
                        protectedKey);
                return;
            }
        }

        setKeyValue(key, value);
    }

    public String toString() {
        return "TrackerEvent{" +
                "category=" + category +
                ", name=" + name +
                ", timestamp=" + timestamp +
                ", properties=" + properties +
                "}";
    }

}
