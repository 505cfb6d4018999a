package com.lormeren.appengine.configuration;

import android.os.Handler;
import android.os.Looper;

import com.lormeren.appengine.conditions.CounterCondition;
import com.lormeren.appengine.conditions.ICondition;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.plugins.PluginConfiguration;
import com.lormeren.appengine.triggers.Trigger;
import com.lormeren.appengine.utils.FileManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The app configuration shipped in the assets (appengine_configuration.json):
 * <pre>
 * {"plugins": {"&lt;plugin identifier&gt;": {"triggers": [{"name": "...", "priority": 0,
 *                                                  "rules": {"counter": "...", "min": 1}}],
 *                                      "attributes": {"&lt;name&gt;": value}}},
 *  "counters": [{"name": "...", "trigger": "..."}]}
 * </pre>
 * Attribute values are handed to the plugins as text (objects and arrays as their JSON text). The same
 * configuration serves the plugins set up before and after the remote configuration; each plugin gets one
 * PluginConfiguration object, so triggers added to it stay. Once built, it announces itself with
 * AppEngineInternalEvent_AppConfigurationAvailable on the main thread.
 */
public class AppConfiguration {
    static final String CONFIGURATION_FILENAME = "appengine_configuration.json";

    private final Logger logger = Logger.getLogger("AppEngine", getClass().getName());
    private final Map<String, PluginConfiguration> pluginConfigurations = new HashMap<>();
    /**
     * This stays an empty array when the file is missing or has no "counters".
     */
    private JSONArray counterDefinitions = new JSONArray();

    public AppConfiguration() {
        // A missing file reads as null; the configuration is still built empty and still
        // announced.
        this(FileManager.readFileFromAssets(CONFIGURATION_FILENAME));
        // The event is posted rather than sent inline, so listeners get it on the main thread
        // after the constructor returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventDispatcher.getInstance().postEvent("AppEngineInternalEvent_AppConfigurationAvailable", AppConfiguration.this);
            }
        });
    }

    AppConfiguration(String json) {
        // With no file there are no plugins or counters; configForPlugin then hands out empty
        // configurations.
        if (json == null) {
            logger.error("App configuration file %s not found", CONFIGURATION_FILENAME);
            return;
        }
        try {
            // A JSON error stops parsing: plugins added so far stay, and the counters are left
            // empty.
            JSONObject root = new JSONObject(json);
            JSONObject plugins = root.optJSONObject("plugins");
            if (plugins != null) {
                // JSON object keys come in no defined order.
                Iterator<String> identifiers = plugins.keys();
                while (identifiers.hasNext()) {
                    String identifier = identifiers.next();
                    // A plugin entry that is not an object throws, which ends all parsing.
                    pluginConfigurations.put(identifier, parsePlugin(identifier, plugins.getJSONObject(identifier)));
                }
            }
            JSONArray counters = root.optJSONArray("counters");
            if (counters != null) {
                counterDefinitions = counters;
            }
        } catch (JSONException e) {
            logger.error(e, "App configuration file %s is malformed", CONFIGURATION_FILENAME);
        }
    }

    private PluginConfiguration parsePlugin(String identifier, JSONObject json) throws JSONException {
        PluginConfiguration configuration = new PluginConfiguration(identifier);
        JSONArray triggers = json.optJSONArray("triggers");
        if (triggers != null) {
            for (int i = 0; i < triggers.length(); i++) {
                JSONObject trigger = triggers.getJSONObject(i);
                JSONObject rules = trigger.optJSONObject("rules");
                // A "rules" object without "counter" or "min" throws and halts the whole file. A
                // trigger without rules has a null condition.
                ICondition condition = rules == null ? null : new CounterCondition(rules.getString("counter"), rules.getInt("min"));
                // "name" is required; "priority" defaults to 0.
                configuration.addTrigger(new Trigger(trigger.getString("name"), trigger.optInt("priority"), condition));
            }
        }
        JSONObject attributes = json.optJSONObject("attributes");
        if (attributes != null) {
            Iterator<String> names = attributes.keys();
            while (names.hasNext()) {
                String name = names.next();
                // Values become text: a number 5 becomes "5", and an object becomes its JSON text.
                configuration.getAttributes().put(name, attributes.get(name).toString());
            }
        }
        return configuration;
    }

    /**
     * @param identifier the plugin identifier
     * @param initializedBeforeRemoteConfig whether the plugin is set up before the remote configuration
     * @return the plugin's configuration; an empty one for a plugin the file does not name
     */
    public synchronized PluginConfiguration configForPlugin(String identifier, boolean initializedBeforeRemoteConfig) {
        // Synchronized so two callers never create two configurations for one plugin.
        PluginConfiguration configuration = pluginConfigurations.get(identifier);
        if (configuration == null) {
            configuration = new PluginConfiguration(identifier);
            // The new configuration is stored, so later calls get the same object and triggers
            // added to it stay.
            pluginConfigurations.put(identifier, configuration);
        }
        return configuration;
    }

    public JSONArray getCounterDefinitions() {
        // This returns the stored array itself.
        return counterDefinitions;
    }
}
