/*
 * A static event bus keyed by event-name strings. Listeners register for a single event name, and
 * posting that name calls each of its listeners in registration order, passing an optional data
 * map. All registrations live in one static map that every caller shares.
 */
package com.lormeren.smartads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdManagerEvents {

    public static final String ADS_READY = "kadsReady";
    public static final String ADS_REMOVED = "kadsRemoved";
    public static final String ADS_NOT_REMOVED = "kadsNotRemoved";
    public static final String ADS_RESTORED = "kadsRestored";
    public static final String ADS_NOT_RESTORED = "kadsNotRestored";
    public static final String ADS_REMOVE_CANCELED = "kadsRemoveCanceled";
    public static final String ON_BANNER_METRICS = "konBannerMetrics";
    public static final String ON_READY_TO_PRESENT = "konReadyToPresent";
    public static final String ON_FAILED_TO_RECEIVE_AD = "konFailedToReceiveAd";
    public static final String ON_RECEIVE_AD = "konReceiveAd";
    public static final String ON_PRESENT_SCREEN = "konPresentScreen";
    public static final String ON_DISMISS_SCREEN = "konDismissScreen";
    public static final String ON_LEAVE_APPLICATION = "konLeaveApplication";
    public static final String ON_NO_FILL = "konNoFill";

    /**
     * Maps each event name to its listeners. A key stays present only while its list has at least
     * one listener, because unregistering removes lists that become empty.
     */
    private static HashMap<String,List<AdManagerEventsListener>> listHashMap = new HashMap<String,List<AdManagerEventsListener>>();

    public static void post(String event){
        // Listeners receive null data when this overload is used.
        post(event,null);
    }

    public static void post(String event, HashMap<String, Object> data) {
        // An event with no registered listeners is dropped without any effect.
        List<AdManagerEventsListener> listeners = listHashMap.get(event);
        if (listeners != null) {
            for (AdManagerEventsListener listener : listeners) {
                listener.onPostedEvent(event, data);
            }
        }
    }


    public static void registerListener(AdManagerEventsListener listener, String event) {
        List<AdManagerEventsListener> listeners = listHashMap.get(event);

        if (listeners == null) {
            listeners = new ArrayList<>();
            listHashMap.put(event, listeners);
        }

        // Duplicate registrations are ignored, so each post of an event calls a given listener at
        // most once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregisterListener(AdManagerEventsListener listener, String event) {
        List<AdManagerEventsListener> listeners = listHashMap.get(event);

        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }

        // Removing the emptied list keeps the map from holding keys for events that no listener is
        // registered for.
        if (listeners != null && listeners.size() == 0) {
            listHashMap.remove(event);
        }
    }

    public interface AdManagerEventsListener {
        void onPostedEvent(String event, HashMap<String, Object> data);
    }
}
