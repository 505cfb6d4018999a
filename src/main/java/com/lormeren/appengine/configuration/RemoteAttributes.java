package com.lormeren.appengine.configuration;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.info.ApplicationInfo;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.utils.FileManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the app attributes, from the remote service, the last saved copy or the default file, and
 * announces them with AppEngineEvent_RemoteAttributesAvailable. Until that event, keyValuePairs is
 * null and every getter returns null.
 */
public class RemoteAttributes implements IEventObserver {
    private RemoteAttributesLoader loader;
    private Logger logger;
    private boolean configurationAvailable = false;
    private Map<String, String> keyValuePairs = null;
    /**
     * Static, so it is shared by all instances and is never reset to false once any instance has
     * finished loading.
     */
    static boolean isRemoteAttributesLoaded;

    public RemoteAttributes() {
        loader = new RemoteAttributesLoader();
        logger = Logger.getLogger("AppEngine", getClass().getName());

        // Observers are registered before load() starts so that a result posted by the loader is
        // not missed.
        EventDispatcher.getInstance().addObserver("RemoteAttributesEvent_LoadSuccess", this);
        EventDispatcher.getInstance().addObserver("RemoteAttributesEvent_LoadFailure", this);
        // In a Unity app the request waits for AppEngineInternalEvent_UnityAppReady, handled in
        // notifyEvent.
        if (!ApplicationInfo.getInstance().isUnityApp()) {
            loader.load();
        } else {
            EventDispatcher.getInstance().addObserver("AppEngineInternalEvent_UnityAppReady", this);
        }
    }

    private void onLoadSuccess() {
        // The downloaded map is saved as-is, so a later failed load can fall back to it.
        keyValuePairs = loader.getKeyValuePairs();
        if (AppEngine.instance().getIsIntranet())
            logger.debug("[CONFIG] App attributes file loaded from remote successfully");
        FileManager.saveAppAttributesFile(keyValuePairs);
        onAttributesAvailable();
    }

    /**
     * Fallback order: last saved remote copy, then the default file, then an empty map.
     * keyValuePairs is never left null here, so the getters stop reporting "not loaded".
     */
    private void onLoadFailure() {
        if (AppEngine.instance().getIsIntranet())
            logger.debug("[CONFIG] Failed to load remote app attributes file; using LAST valid configuration SAVED");
        keyValuePairs = FileManager.readAppAttributesFile();
        if (keyValuePairs == null) {
            if (AppEngine.instance().getIsIntranet())
                logger.debug("[CONFIG] Previously used app attributes file not found, reading DEFAULT configuration file");
            keyValuePairs = FileManager.readDefaultAppAttributesFile();
        }
        if (keyValuePairs == null) {
            if (AppEngine.instance().getIsIntranet())
                logger.debug("[CONFIG] Default app attributes file doesn't exists. No attribute will be available to " +
                        "the application.");
            keyValuePairs = new HashMap<String, String>();
        }
        onAttributesAvailable();
    }

    private void onAttributesAvailable() {
        if (AppEngine.instance().getIsIntranet())
            logger.verbose("[CONFIG] Application attributes: " + this.toString());
        // Both load observers are removed, so a success or failure posted later by another load()
        // call is not handled here.
        EventDispatcher.getInstance().removeObserver("RemoteAttributesEvent_LoadSuccess", this);
        EventDispatcher.getInstance().removeObserver("RemoteAttributesEvent_LoadFailure", this);
        // Posted on the success path and on every failure path, so listeners cannot tell from this
        // event which source supplied the values.
        EventDispatcher.getInstance().postEvent("AppEngineEvent_RemoteAttributesAvailable", this);
        isRemoteAttributesLoaded = true;
    }

    /**
     * Get a String value for the given property key from attributes file.
     *
     * @return The string value for the given property key, or null if the key doesn't exist.
     */
    public String getStringValue(String key) {
        if (keyValuePairs == null) {
            logger.error("Trying to obtain a value before the attributes finished loading! The " +
                    "application must listen to the event AppEngineEvent.RemoteAttributesAvailable before trying" +
                    " to obtain a value.");
            return null;
        }
        // Keys are looked up in upper case, the form the loader stores them in. An unknown key
        // returns null here, as it does in every typed getter.
        // A null key throws NullPointerException.
        return keyValuePairs.get(key.toUpperCase());
    }

    /**
     * Get a Integer value for the given property key from attributes file.
     *
     * @return The Integer value for the given property key, or null if the key doesn't exist or the value is
     * not an integer.
     */
    public Integer getIntValue(String key) {
        if (keyValuePairs == null) {
            if (AppEngine.instance().getIsIntranet())
                logger.error("Trying to obtain a value before the attributes finished loading! The " +
                        "application must listen to the event AppEngineEvent.RemoteAttributesAvailable before trying" +
                        " to obtain a value.");
            return null;
        }
        // A missing key passes null to the parser, which throws, so it logs and returns null like
        // a malformed value. For example "12.5" returns null here.
        String rawValue = keyValuePairs.get(key.toUpperCase());
        try {
            return Integer.parseInt(rawValue);
        } catch (Exception e) {
            if (AppEngine.instance().getIsIntranet())
                logger.verbose("Property '" + key + "' is not an integer - raw value: '" + rawValue + "'");

        }
        return null;
    }

    /**
     * Get a Long value for the given property key from attributes file.
     *
     * @return The LongValue for the given property key, or null if the key doesn't exist or the value is not a long.
     */
    public Long getLongValue(String key) {
        if (keyValuePairs == null) {
            if (AppEngine.instance().getIsIntranet())
                logger.error("Trying to obtain a value before the attributes finished loading! The " +
                        "application must listen to the event AppEngineEvent.RemoteAttributesAvailable before trying" +
                        " to obtain a value.");
            return null;
        }
        String rawValue = keyValuePairs.get(key.toUpperCase());
        try {
            // Values beyond the long range also fail to parse and give null.
            return Long.parseLong(rawValue);
        } catch (Exception e) {
            if (AppEngine.instance().getIsIntranet())
                logger.verbose("Property '" + key + "' is not a long - raw value: '" + rawValue + "'");

        }
        return null;
    }

    /**
     * Get a Float value for the given property key from attributes file.
     *
     * @return The FloatValue for the given property key, or null if the key doesn't exist or the value is not a Float.
     */
    public Float getFloatValue(String key) {
        if (keyValuePairs == null) {
            if (AppEngine.instance().getIsIntranet())
                logger.error("Trying to obtain a value before the attributes finished loading! The " +
                        "application must listen to the event AppEngineEvent.RemoteAttributesAvailable before trying" +
                        " to obtain a value.");
            return null;
        }
        String rawValue = keyValuePairs.get(key.toUpperCase());
        try {
            // Float.parseFloat also accepts forms such as "NaN", "Infinity" and "1e3".
            return Float.parseFloat(rawValue);
        } catch (Exception e) {
            if (AppEngine.instance().getIsIntranet())
                logger.verbose("Property '" + key + "' is not a float - raw value: '" + rawValue + "'");
        }
        return null;
    }

    /**
     * Get a Double value for the given property key from attributes file.
     *
     * @return The DoubleValue for the given property key, or null if the key doesn't exist or the value is not a
     * Double.
     */
    public Double getDoubleValue(String key) {
        if (keyValuePairs == null) {
            if (AppEngine.instance().getIsIntranet())
                logger.error("Trying to obtain a value before the attributes finished loading! The " +
                        "application must listen to the event AppEngineEvent.RemoteAttributesAvailable before trying" +
                        " to obtain a value.");
            return null;
        }
        String rawValue = keyValuePairs.get(key.toUpperCase());
        try {
            return Double.parseDouble(rawValue);
        } catch (Exception e) {
            if (AppEngine.instance().getIsIntranet())
                logger.verbose("Property '" + key + "' is not a double - raw value: '" + rawValue + "'");
        }
        return null;
    }

    /**
     * Get a Boolean value for the given property key from attributes file.
     * <p/>
     * A key is considered "true" if the raw value is 1, yes or true (case insensitive).
     *
     * @return The BooleanValue for the given property key, null if the key doesn't exist, or false otherwise.
     */
    public Boolean getBooleanValue(String key) {
        if (keyValuePairs == null) {
            if (AppEngine.instance().getIsIntranet())
                logger.error("Trying to obtain a value before the attributes finished loading! The " +
                        "application must listen to the event AppEngineEvent.RemoteAttributesAvailable before trying" +
                        " to obtain a value.");
            return null;
        }

        String rawValue = keyValuePairs.get(key.toUpperCase());
        // Any value other than 1, yes or true gives false, including an empty string. Only a
        // missing key gives null.
        if (rawValue == null) {
            return null;
        } else {
            return "1".equalsIgnoreCase(rawValue) ||
                    "yes".equalsIgnoreCase(rawValue) ||
                    "true".equalsIgnoreCase(rawValue);
        }
    }

    @Override
    public void notifyEvent(Event event) {
        if ("RemoteAttributesEvent_LoadSuccess".equals(event.getType()))
            onLoadSuccess();
        else if ("RemoteAttributesEvent_LoadFailure".equals(event.getType()))
            onLoadFailure();
        else if ("AppEngineInternalEvent_UnityAppReady".equals(event.getType())) {
            // Removed first, so a second ready event cannot start another download.
            EventDispatcher.getInstance().removeObserver("AppEngineInternalEvent_UnityAppReady", this);
            loader.load();
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(getClass().getCanonicalName()).append("@").append(hashCode());

        // Before loading, the output has no line breaks.
        if (keyValuePairs == null) {
            builder.append(" {");
        } else {
            builder.append("\n{");
            for (String key : keyValuePairs.keySet())
                builder.append("\tkey: ").append(key).append(" => ").append(keyValuePairs.get(key)).
                        append("\n");
        }
        builder.append("}");
        return builder.toString();
    }

    /**
     * Method that checks if the remote file attributes is loaded. If it is, the method posts an event to whom
     * dispatches it. If not, it loads the attributes again.
     */
    public void checkRemoteAttributesLoaded() {
        if (RemoteAttributes.isRemoteAttributesLoaded) {
            EventDispatcher.getInstance().postEvent("AppEngineEvent_RemoteAttributesAvailable", this);
        } else {
            // This path reuses the loader. If this instance already removed its load observers,
            // the success or failure that follows is not handled here.
            this.loader.load();
        }
    }
}
