/*
 * Builds events in the "session" category with a name the caller gives; with no protected keys,
 * its addEventProperty writes any key directly.
 */
package com.galrelio.bi.mobile_tracker.events;

public class SessionEvent extends TrackerEvents{

    private static String SESSION = "session";

    public SessionEvent(String sessionName){
        this.category = SESSION;
        this.name = sessionName;
        this.protectedKeys = new String[0];
    }

    public void addEventProperty(String key, String value){
        this.setKeyValue(key, value);
    }

}
