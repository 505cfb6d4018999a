/*
 * Sets up the engine's plugins and routes named triggers to them. During setup it records each
 * plugin's version, then handles plugins flagged as initialized before remote config: it maps
 * their configured and default triggers, builds the debug trigger lists and calls their setup. The
 * remaining plugins get the same treatment when the configuration-available event arrives.
 * triggerMap holds trigger names mapped to plugins; both setup phases fill it and executeTrigger
 * reads it to call plugins in priority order, subject to each trigger's rules.
 * setRegisteredPlugins has to run before setup, which reads the plugin list without a null check.
 */
package com.lormeren.appengine;

import android.app.Activity;

import com.lormeren.appengine.applicationstate.CounterRepository;
import com.lormeren.appengine.conditions.ICondition;
import com.lormeren.appengine.configuration.AppConfiguration;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.firebaseperformance.ManagerCustomPerformance;
import com.lormeren.appengine.info.ApplicationInfo;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.plugins.IPlugin;
import com.lormeren.appengine.plugins.PluginConfiguration;
import com.lormeren.appengine.plugins.RegisteredPlugins;
import com.lormeren.appengine.triggerdebug.ManagerTriggerDebug;
import com.lormeren.appengine.triggerdebug.model.Ads;
import com.lormeren.appengine.triggerdebug.model.Analytics;
import com.lormeren.appengine.triggerdebug.model.Unregistered;
import com.lormeren.appengine.triggers.Trigger;
import com.lormeren.appengine.utils.JSONUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Orchestrator
{
    /**
     * Returns null until setup has run, because setup is what creates the configuration.
     */
    AppConfiguration getAppConfiguration()
    {
        return appConfiguration;
    }

    /**
     * Starts the second setup phase; setup registers it and onConfigAvailable removes it, so that
     * phase runs once.
     */
    private IEventObserver appConfigurationAvailable = new IEventObserver() {
        @Override
        public void notifyEvent(Event event) {
            onConfigAvailable();
        }
    };

    /**
     * Does nothing on the ready event except unregister itself, so only the first notification is
     * consumed.
     */
    private IEventObserver unityAppReady = new IEventObserver() {
        @Override
        public void notifyEvent(Event event) {
            // Stop listening for this
            EventDispatcher.getInstance().removeObserver(
                    "AppEngineInternalEvent_UnityAppReady",
                    unityAppReady
            );

        }
    };

    /**
     * Trigger name to the plugins that act on it, in the order they were added. A missing key
     * means no plugin handles that trigger, which executeTrigger reports as unregistered.
     */
    private Map<String, ArrayList<IPlugin>> triggerMap = new ConcurrentHashMap<String, ArrayList<IPlugin>>();

    private RegisteredPlugins registeredPlugins;
    /**
     * Plugin identifier to version string, plus an "identifier" entry that setup adds after
     * handing the map to ApplicationInfo.
     */
    private Map<String, Object> pluginVersions;
    private Logger logger;
    private AppConfiguration appConfiguration;

    /**
     * Only the logger is created here; plugins and configuration arrive through
     * setRegisteredPlugins and setup.
     */
    Orchestrator()
    {
        logger = Logger.getLogger("AppEngine", getClass().getName());
    }

    public void setRegisteredPlugins(RegisteredPlugins registeredPlugins) {
        this.registeredPlugins = registeredPlugins;
    }

    /**
     * The config-available observer is registered here, before any plugin is set up. The second
     * phase therefore cannot start until this method has created appConfiguration.
     */
    public void setup() {
        initPluginVersions(registeredPlugins);
        ApplicationInfo.getInstance().setRegisteredPlugins(pluginVersions);

        EventDispatcher.getInstance().addObserver("AppEngineInternalEvent_AppConfigurationAvailable", appConfigurationAvailable);
        this.appConfiguration = new AppConfiguration();

        // Initialize plugins that do not need remote config
        if (AppEngine.instance().getIsIntranet()) {
            logger.debug("Initializing plugins (that does NOT need remote config)...");
        }

        // First phase: only plugins flagged to initialize before remote config. A duplicate
        // plugin/trigger pair throws out of setup from the mapping step, since only plugin.setup
        // is inside the try.
        for (IPlugin plugin : registeredPlugins.getRegisteredPlugins()) {
            if (plugin.isInitializedBeforeRemoteConfig()) {
                PluginConfiguration pluginConfiguration = configTriggerInAppConfigutation(plugin, plugin.getIdentifier());
                // Default triggers are added after the configured ones, so a configured trigger
                // with the same name takes precedence.
                configInternalTriggerDefaultByPlugin(plugin, pluginConfiguration);
                convertTriggersStatus(pluginConfiguration);
                // Setup the plugin
                try {
                    // Exceptions are swallowed so one failing plugin does not stop the others, and
                    // they are logged only on intranet builds.
                    plugin.setup(appConfiguration);
                } catch (Exception e) {
                    if (AppEngine.instance().getIsIntranet()) {
                        logger.error("Exception initializing plugin '" + plugin.getName() + "' ('" + plugin.getIdentifier() + "')");
                        logger.error(e, e.getMessage());
                        logger.error(e.getStackTrace().toString());
                    }
                }
            }
        }

        // Added after the versions were collected, so a plugin whose identifier is literally
        // "identifier" would have its version overwritten here.
        pluginVersions.put("identifier", "appengine_registered_plugins");

        // Set "AppEngine initialized" flag
        AppEngine.instance().setInitStatus(AppEngine.InitializationStatus.INITIALIZED);

        // Announce initialization to interested parties
        EventDispatcher.getInstance().postEvent("AppEngineEvent_InitializationComplete", this);
        // The state-change event carries the version map, including the "identifier" entry added
        // above.
        EventDispatcher.getInstance().postEvent("StateEvent_StateChanged", this, this.pluginVersions);

        EventDispatcher.getInstance().postEvent("AppLifecycleEvent_ApplicationLaunched", this);

        // Registered last, after initialization has been announced.
        EventDispatcher.getInstance().addObserver("AppEngineInternalEvent_UnityAppReady",unityAppReady);

    }

    /**
     * Sized to the plugin count. If two plugins share an identifier, the later one's version wins.
     * Example: plugins "smartads" at 1.2 and "analyticsbroker" at 3.0 give
     * {"smartads":"1.2","analyticsbroker":"3.0"}.
     */
    private void initPluginVersions(RegisteredPlugins registeredPlugins) {
        this.pluginVersions = new HashMap<String, Object>(registeredPlugins.getRegisteredPlugins().size());

        for (IPlugin plugin : registeredPlugins.getRegisteredPlugins()) {
            pluginVersions.put(plugin.getIdentifier(), plugin.getVersion().toString());
        }

    }

    /**
     * Second setup phase, driven by the config-available event. It must not run before setup,
     * which creates appConfiguration.
     */
    private void onConfigAvailable() {
        // The observer should only be active until the configuration is available
        EventDispatcher.getInstance().removeObserver("AppEngineInternalEvent_AppConfigurationAvailable", appConfigurationAvailable);

        // With no plugins it returns before setting up counters, so counters stay unconfigured in
        // that case.
        if (registeredPlugins == null || registeredPlugins.getRegisteredPlugins().size() == 0) {
            if (AppEngine.instance().getIsIntranet()) {
                logger.debug("No plugin to set up");
            }
            return;
        }


        //Setup Counters
        CounterRepository.instance().setupCounters(appConfiguration.getCounterDefinitions());


        if (AppEngine.instance().getIsIntranet()) {
            logger.info("Initializing plugins (that need remote config)...");
        }
        for (IPlugin plugin : registeredPlugins.getRegisteredPlugins()) {
            // These plugins were already mapped and set up in setup; mapping them again would
            // throw the duplicate-registration exception.
            if (plugin.isInitializedBeforeRemoteConfig())
                continue;

            // Setup triggers for this plugin
            PluginConfiguration pluginConfiguration = configTriggerInAppConfigutation(plugin, plugin.getIdentifier());
            configInternalTriggerDefaultByPlugin(plugin, pluginConfiguration);
            convertTriggersStatus(pluginConfiguration);
            // Setup the plugin
            try {
                plugin.setup(appConfiguration);
            } catch (Exception e) {
                if (AppEngine.instance().getIsIntranet()) {
                    logger.error("Exception initializing plugin '" + plugin.getName() + "' ('" + plugin.getIdentifier() + "')");
                    logger.error(e, e.getMessage());
                    logger.error(e.getStackTrace().toString());
                }
            }
        }

        // Log the trigger map
        if (AppEngine.instance().getIsIntranet()) {
            // Printed once, after both phases have filled the map.
            logger.debug("Trigger mapping:\n" + this.triggerMap);
        }
    }

    /**
     * Appends the plugin to triggerMap's list for each trigger its configuration names, creating
     * the list on first use. It returns the configuration for the default-trigger and debug-list
     * steps that follow. Because the same plugin must not appear twice under one trigger name, a
     * configuration that lists a trigger twice aborts setup.
     */
    private PluginConfiguration configTriggerInAppConfigutation(IPlugin plugin, String identifier) {
        // Get a plugin configuration that indicates the plugin should be initialized
        PluginConfiguration pluginConfiguration = appConfiguration.configForPlugin(identifier, plugin.isInitializedBeforeRemoteConfig());

        // Setup triggers for this plugin
        for (Trigger trigger : pluginConfiguration.getTriggers()) {
            if (!this.triggerMap.containsKey(trigger.getName())) {
                ArrayList<IPlugin> arrayList = new ArrayList<IPlugin>();
                this.triggerMap.put(trigger.getName(), arrayList);
            }

            ArrayList<IPlugin> plugins = this.triggerMap.get(trigger.getName());
            if (plugins.contains(plugin)) {

                // AppEngine doesn't support that - error in setup
                // (i.e. the same plugin is not allowed to register twice with the same trigger)
                throw new RuntimeException("Invalid setup - more than one definition for the same plugin/trigger combination");
            }

            // Plugin didn't exist in list of plugins for this trigger - add it.
            plugins.add(plugin);
        }

        return pluginConfiguration;
    }


    /**
     * Unlike configured triggers, a default trigger already mapped to this plugin is skipped
     * silently rather than rejected. Only defaults that were actually added are appended to the
     * plugin's configuration. Example: configured triggers [A] and defaults [A, B] map B and add B
     * to the configuration, while the configured A is kept.
     */
    private void configInternalTriggerDefaultByPlugin(IPlugin plugin, PluginConfiguration pluginConfiguration) {

        ArrayList<Trigger> defaultTriggers = plugin.getDefaultTriggers();

        if (defaultTriggers.size() > 0) {

            for (Trigger trigger : defaultTriggers) {
                if (!this.triggerMap.containsKey(trigger.getName())) {
                    ArrayList<IPlugin> arrayList = new ArrayList<IPlugin>();
                    this.triggerMap.put(trigger.getName(), arrayList);
                }

                ArrayList<IPlugin> plugins = this.triggerMap.get(trigger.getName());
                if (plugins.contains(plugin)) {
                    // Plugin already exists in list of plugins for this trigger
                    continue;
                }

                // Plugin didn't exist in list of plugins for this trigger - add it.
                plugins.add(plugin);
                pluginConfiguration.addTrigger(trigger);
            }

        }
    }

    private void configVpnDefaultByPlugin(IPlugin plugin, PluginConfiguration pluginConfiguration) {

    }

    /**
     * The event is posted before the null check, so listeners hear about backgrounding even when
     * no plugins have been registered.
     */
    void applicationDidEnterBackground(Activity activity) {
        if (AppEngine.instance().getIsIntranet()) {
            logger.verbose("Application did enter background");
        }

        EventDispatcher.getInstance().postEvent("AppLifecycleEvent_ApplicationDidEnterBackground", this);

        if (registeredPlugins == null) {
            return;
        }
        for (IPlugin plugin : registeredPlugins.getRegisteredPlugins()) {
            plugin.applicationDidEnterBackground(activity);
        }
    }

    /**
     * Mirrors applicationDidEnterBackground: the event first, then each registered plugin in list
     * order.
     */
    void applicationDidBecomeActive(Activity activity) {
        if (AppEngine.instance().getIsIntranet()) {
            logger.verbose("Application did become active");
        }

        EventDispatcher.getInstance().postEvent("AppLifecycleEvent_ApplicationDidBecomeActive", this);

        if (registeredPlugins == null) {
            return;
        }
        for (IPlugin plugin : registeredPlugins.getRegisteredPlugins()) {
            plugin.applicationDidBecomeActive(activity);
        }
    }


    /**
     * Counters are incremented before the lookup, so they count triggers that no plugin handles
     * too.
     */
    void executeTrigger(final String triggerName, Map<String, Object> info) {

        //increment any occurrence of the counter that depends on this trigger
        CounterRepository.instance().incrementCountersForTrigger(triggerName);

        // Get the list of plugins to be executed for this trigger
        List<IPlugin> plugins = this.triggerMap.get(triggerName);
        if (plugins == null) {

            if (AppEngine.instance().getIsIntranet()) {
                logger.debug("No plugin registered to act for this trigger: %s", triggerName);
            }

            Unregistered unregistered = new Unregistered();
            unregistered.setTrigger(triggerName);
            // Unregistered triggers are reported to the debug manager only once initialization has
            // finished; earlier ones are logged and dropped.
            if (AppEngine.instance().getInitStatus() == AppEngine.InitializationStatus.INITIALIZED) {
                ManagerTriggerDebug.INSTANCE.registerUnregister(unregistered);
            }

            return;
        }
        if (AppEngine.instance().getIsIntranet()) {
            logger.verbose("executeTrigger: %s, data: %s, n of plugins: %d", triggerName, (info == null ? "null" : info.toString()), plugins.size());
        }

        // Sorting a copy leaves the order stored in triggerMap unchanged between calls.
        ArrayList<IPlugin> sortedPlugins = new ArrayList<IPlugin>(plugins);   // Sorted copy, the registered list stays untouched

        // Higher priority triggers run first
        Collections.sort(sortedPlugins, new Comparator< IPlugin >() {
            @Override
            public int compare(IPlugin o1, IPlugin o2) {
                // Descending by the priority each plugin's configuration gives this trigger.
                // Example: priorities 5 and 2 make compare return -1, so the priority-5 plugin
                // acts first. Collections.sort is stable, so equal priorities keep registration
                // order.
                PluginConfiguration pluginConfiguration = appConfiguration.configForPlugin(o1.getIdentifier(), o1.isInitializedBeforeRemoteConfig());
                PluginConfiguration pluginConfiguration2 = appConfiguration.configForPlugin(o2.getIdentifier(), o2.isInitializedBeforeRemoteConfig());

                Trigger currentTrigger = pluginConfiguration.triggerNamed(triggerName);
                Trigger otherTrigger = pluginConfiguration2.triggerNamed(triggerName);

                if (currentTrigger.getPriority() == otherTrigger.getPriority())
                    return 0;
                else
                    return currentTrigger.getPriority() < otherTrigger.getPriority() ? 1 : -1;

            }
        });

        // The configuration and trigger are looked up again here because each plugin may configure
        // the same trigger name differently.
        for (IPlugin plugin : sortedPlugins) {


            /// Retrieve the plugin configuration
            PluginConfiguration pluginConfiguration = appConfiguration.configForPlugin(plugin.getIdentifier(), plugin.isInitializedBeforeRemoteConfig());

            // Retrieve the specific trigger for this plugin/trigger combination
            Trigger trigger = pluginConfiguration.triggerNamed(triggerName);

            // Check if rules are satisfied for this trigger
            ICondition rules = trigger.getRules();
            // A trigger without rules always acts; one with rules acts only when satisfied()
            // returns true at this moment.
            if (rules == null) {
                plugin.act(trigger, info);
            } else {
                if(rules != null && rules.satisfied()) {
                    plugin.act(trigger, info);
                } else {
                    if (AppEngine.instance().getIsIntranet()) {
                        logger.debug("Rules not satisfied to execute the trigger %s", triggerName);
                    }
                }
            }
        }
    }


    /**
     * The three names are checked independently rather than as alternatives. The first is matched
     * case-sensitively and the two trace names case-insensitively.
     */
    void executeInternalTrigger(String triggerName, Map<String, Object> info) {

        if (AppEngine.internalTriggerAppEngineCheckRemoteAttributesAvailable.equals(triggerName)){

            if (AppEngine.instance().getIsIntranet()) {
                logger.verbose("executeInternalTrigger - executing internal trigger '%s'", triggerName);
            }

            AppEngine.instance().getRemoteAttributes().checkRemoteAttributesLoaded();
        }

        if (AppEngine.internalTriggerPerformTraceStart.equalsIgnoreCase(triggerName)){
            if (AppEngine.instance().getIsIntranet()) {
                logger.verbose("executeInternalTrigger - executing internal trigger '%s'", triggerName);
            }
            if (info != null ) {

                if (AppEngine.instance().getIsIntranet()) {
                    logger.verbose("info data: " + info);
                }

                // The "appengine" entry of info is converted with JSONUtils.convertJsonArrayToMap,
                // and only the value of the first entry the converted map yields starts a
                // performance trace. Any further entries are ignored.
                Map<String, Object> dataPluginMap = JSONUtils.convertJsonArrayToMap(info.get("appengine").toString());

                Set<Map.Entry<String,Object>> entries = dataPluginMap.entrySet();
                Iterator<Map.Entry<String,Object>> iterator = entries.iterator();
                if (iterator.hasNext()) {
                    Map.Entry<String,Object> entry = iterator.next();
                    ManagerCustomPerformance.INSTANCE.registerStartTimePerformance(entry.getValue().toString());
                }
            } else {
                if (AppEngine.instance().getIsIntranet()) {
                    logger.verbose("Not info data in perform_trace_start");
                }
            }
        }
        // The stop name comes from info's first entry: its value when non-empty, otherwise its
        // key. Example: {"x":"login"} and {"login":""} both stop "login"; null or empty info
        // passes null.
        if (AppEngine.internalTriggerPerformTraceStop.equalsIgnoreCase(triggerName)){
            if (info == null || info.size() == 0) {
                ManagerCustomPerformance.INSTANCE.registerStopTimePerformance(null);
            } else {
                Set<Map.Entry<String, Object>> entries = info.entrySet();
                Iterator<Map.Entry<String, Object>> iterator = entries.iterator();
                if (iterator.hasNext()) {

                    Map.Entry<String, Object> entry = iterator.next();
                    if (entry.getValue() != null && !entry.getValue().toString().isEmpty()) {
                        ManagerCustomPerformance.INSTANCE.registerStopTimePerformance(entry.getValue().toString());
                    } else {
                        ManagerCustomPerformance.INSTANCE.registerStopTimePerformance(entry.getKey().toString());
                    }
                }
            }
        }
    }

    /**
     * The reference comparison also matches a null identifier against a plugin whose identifier is
     * null; otherwise equals decides. The first match in registration order is returned, or null.
     */
    public IPlugin getPluginWithIdentifier(String identifier) {
        if(this.registeredPlugins != null)
        {
            for (IPlugin plugin : this.registeredPlugins.getRegisteredPlugins())
            {
                if (plugin.getIdentifier() == identifier
                        || (identifier != null && identifier.equals(plugin.getIdentifier()))) return plugin;
            }
        }
        return null;
    }

    /**
     * Builds the debug manager's trigger lists for two plugin identifiers and leaves other
     * configurations untouched. Malformed or missing JSON attributes are swallowed, so the lists
     * are still built, just without placement or token data.
     */
    private void convertTriggersStatus(PluginConfiguration pluginConfiguration)
    {
        // Verify if configuration is from SmartAds
        if(pluginConfiguration.getIdentifier().equals("smartads"))
        {
            // If triggerPlacementMap is missing or unparsable, the map stays null and every Ads
            // entry keeps the empty placement it was constructed with.
            ArrayList<Ads> listAds = new ArrayList<>();

            JSONObject triggerPlacementMap = null;
            try {
                triggerPlacementMap = new JSONObject((String) pluginConfiguration.getAttributes().get("triggerPlacementMap"));
            } catch (JSONException | NullPointerException e) {
            }
            for (Trigger trigger: pluginConfiguration.getTriggers()) {
                Ads ads = new Ads(trigger.getName(), "", false);
                String placementConfig = trigger.getName();
                Object eventToken = triggerPlacementMap != null ? triggerPlacementMap.opt(placementConfig) : null;
                if(eventToken != null) {
                    try {
                        // Placements configured for this trigger
                        JSONArray dataEventToken = new JSONArray(eventToken.toString());
                        for(int i = 0; i < dataEventToken.length(); i++)
                        {
                            // setPlacement is called once for each element of the trigger's array,
                            // in order. A malformed element ends the loop early, while placements
                            // set from earlier elements remain.
                            ads.setPlacement(dataEventToken.getJSONObject(i).getString("placement"));
                        }
                    }
                    catch (JSONException e)
                    {
                    }
                }
                // Every smartads trigger gets an entry, whether or not it has placements.
                listAds.add(ads);
            }
            ManagerTriggerDebug.INSTANCE.setListAds(listAds);
        }
        // Verify if configuration is from AnalyticsBroker
        if(pluginConfiguration.getIdentifier().equals("analyticsbroker"))
        {
            // Tokens are read from the "eventTokens" object inside the JSON string stored under
            // the "adjust" attribute.
            ArrayList<Analytics> listAnalytics = new ArrayList<>();

            JSONObject eventTokens = null;
            try {
                if(pluginConfiguration.getAttributes() != null) {
                    JSONObject adjust = new JSONObject((String) pluginConfiguration.getAttributes().get("adjust"));
                    eventTokens = adjust.optJSONObject("eventTokens");
                }
            }
            catch (JSONException | NullPointerException e) {

            }

            for (Trigger trigger: pluginConfiguration.getTriggers()) {
                // These three trigger names are left out of the analytics debug list.
                if(!trigger.getName().equals("AnalyticsBroker_CheckDeferredDeeplink") && !trigger.getName().equals("set_user_properties") && !trigger.getName().equals("session_number") ) {
                    Analytics analytics = new Analytics(trigger.getName(), false, 0);

                    Object eventToken = eventTokens != null ? eventTokens.opt(trigger.getName()) : null;
                    // Only the key's presence matters; the token value itself is not stored.
                    if (eventToken != null) {
                        // Trigger has an Adjust event token
                        analytics.setAdjust(true);
                    }
                    listAnalytics.add(analytics);
                }
            }
            // The list is built from this configuration's triggers alone and handed over whole.
            ManagerTriggerDebug.INSTANCE.setListAnalytics(listAnalytics);
        }
    }

}
