/*
 * Routes AppEngine triggers, dispatcher events and app foreground/background changes to a set of
 * analytics trackers, and sends some revenue events straight to the Adjust SDK. setup reads the
 * plugin configuration and builds one ControlledTracker per TrackerId that PrivacyManager allows
 * into the trackers map. It also parses screen-tracking triggers, sets the global flags in
 * ValidationTypeEventSmartAds and ManagerEventCount, configures SessionManager, subscribes to
 * events and starts the session. act and notifyEvent turn each trigger or event into an event name
 * and attribute map, then call a small fan-out helper that forwards it to every tracker in the
 * map. Consent changes and the arrival of remote attributes rebuild or adjust trackers, with a
 * keep-alive interval that defaults to 25 and is turned off by -1.
 */
package com.lormeren.analyticsbroker

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.AdjustPlayStoreSubscription
import com.lormeren.analyticsbroker.session.SessionManager
import com.lormeren.analyticsbroker.trackers.TrackerFactory
import com.lormeren.analyticsbroker.trackers.decorator.ControlledTracker
import com.lormeren.analyticsbroker.trackers.impl.AdjustTracker
import com.lormeren.analyticsbroker.utils.DateUtils
import com.lormeren.analyticsbroker.utils.ManagerEventCount
import com.lormeren.analyticsbroker.utils.SharedPreferenceHandler
import com.lormeren.analyticsbroker.utils.ValidationTypeEventSmartAds
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.configuration.AppConfiguration
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.appengine.eventdispatcher.IEventObserver
import com.lormeren.appengine.eventdispatcher.events.Event
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.plugins.IPlugin
import com.lormeren.appengine.plugins.PluginConfiguration
import com.lormeren.appengine.plugins.PluginExecutionResult
import com.lormeren.appengine.plugins.Version
import com.lormeren.appengine.privacymanager.PrivacyManager
import com.lormeren.appengine.privacymanager.jsonmodel.Permission
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderType
import com.lormeren.appengine.triggers.Trigger
import java.util.EnumMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Receives plugin triggers through act, dispatcher events through notifyEvent, and activity
 * lifecycle callbacks; the per-activity callbacks do nothing, and only
 * applicationDidEnterBackground and applicationDidBecomeActive act.
 */
class AnalyticsBrokerPlugin : IPlugin, IEventObserver,
    Application.ActivityLifecycleCallbacks {

    /**
     * Logger tagged with the plugin identifier, so every message here is grouped under
     * "analyticsbroker".
     */
    private val logger: Logger =
        Logger.getLogger(identifier, javaClass.name)
    /**
     * Holds only trackers whose privacy permission was ON or SAFE and whose factory creation
     * returned non-null; EnumMap iterates in TrackerId declaration order, so every fan-out loop
     * reaches trackers in that order.
     */
    private val trackers = EnumMap<TrackerId, ControlledTracker>(TrackerId::class.java)

    // Key = trigger name, Value = trigger name and optional screen name
    private val screenTrackingTriggers =  HashMap<String,  MutableMap<String,  String>>()
    /**
     * Set on the first background transition so that sessionStop runs once per background period;
     * cleared again when the app becomes active.
     */
    private var isSessionStop: Boolean = false
    private var eventTokens: MutableMap<String, String> =  HashMap<String, String>()
    /**
     * Assigned in init rather than setup, so it exists even when setup returns early on empty
     * configuration.
     */
    private var sessionManager: SessionManager

    /**
     * Keep-alive interval used when the remote attribute KEEP_ALIVE_INTERVAL is absent; the log
     * text treats it as minutes.
     */
    private val KEEP_ALIVE_DEFAULT_VALUE: Int = 25

    /**
     * Runs at construction, before setup, so the background/active callbacks and the session
     * manager work even if setup later finds no settings and leaves the trackers map empty.
     */
    init {
        AppEngine.instance().application.registerActivityLifecycleCallbacks(this)
        sessionManager = SessionManager()
        sessionManager.init(AppEngine.instance().applicationContext)

    }

    override fun getName(): String {
        return "AnalyticsBroker"
    }

    override fun getVersion(): Version {
        // The literal has no "-SNAPSHOT" suffix, so the replace leaves it unchanged here.
        val version = "1.9.4-4".replace("-SNAPSHOT", "")
        return Version(version)
    }

    override fun getBuildNumber(): String {
        return "10900404"
    }

    override fun getIdentifier(): String {
        return "analyticsbroker"
    }

    override fun getInitializationPriority(): Int {
        return 1000
    }

    /**
     * This flag is passed to configForPlugin in both setup and tryToSetupTracker, so both read the
     * same configuration variant.
     */
    override fun isInitializedBeforeRemoteConfig(): Boolean {
        return true
    }

    override fun setup(appConfiguration: AppConfiguration) {
        logger.verbose("Initializing AnalyticsBroker - version 1.9.4-4 - build number:10900404")
        logger.verbose("Setting up AnalyticsBroker")

        // Same lookup that tryToSetupTracker repeats for each tracker; here it is used for the
        // plugin-wide settings.
        val configuration = appConfiguration.configForPlugin(
            identifier,
            isInitializedBeforeRemoteConfig
        )

        // With no attributes nothing below runs: no trackers, no event observers, no flags and no
        // session start, so act and notifyEvent later reach an empty trackers map.
        if (configuration.attributes == null || configuration.attributes.isEmpty()) {
            logger.warn("WARNING: undefined settings for this plugin")
            return
        }
        // Order matters: trackers are built first so the metrics calls and observers find them;
        // the prefix and counter flags are set before any event can be tracked; timeout and
        // keep-alive are given to SessionManager before sessionStart.
        TrackerId.values().forEach { tryToSetupTracker(it) }
        configureScreenTrackingTriggers(configuration)
        tryToAdjustPrefix(configuration)
        tryEventCount(configuration)
        trySessionKeepAliveInterval(configuration)
        trySessionTimeOut(configuration)
        observeEvents()
        trackPrivacyConfigLoadMetrics()
        tryToTrackInitialConsentMetrics()
        sessionManager.sessionStart()

    }

    /**
     * Expects a JSON array string such as
     * [{"trigger":"menu_open","screenName":"Main"},{"trigger":"shop"}], which yields menu_open ->
     * {trigger=menu_open, screenName=Main} and shop -> {trigger=shop}; a repeated trigger replaces
     * the earlier entry.
     */
    private fun configureScreenTrackingTriggers(pluginConfiguration: PluginConfiguration) {
        if (!pluginConfiguration.attributes.containsKey("screenTrackingTriggers")) {
            return
        }

        // The attribute must be the JSON text as a String; the array is parsed from it on each
        // setup.
        val screenTrackingTriggersJson = pluginConfiguration.attributes["screenTrackingTriggers"] as String
        // On a JSON error mid-array, entries parsed before the bad item stay in the map and the
        // rest are dropped.
        try {
            val screenTrackingJSON = JSONArray(screenTrackingTriggersJson)

            val length: Int = screenTrackingJSON.length()
            for (i in 0 until length) {
                val item: JSONObject = screenTrackingJSON.getJSONObject(i)

                val trigger = item.getString("trigger")
                val triggerValues =  HashMap<String, String>()
                triggerValues["trigger"] = trigger

                // The map is stored before screenName is added; because the same object is mutated
                // afterwards, the stored entry still ends up with the screen name.
                screenTrackingTriggers[trigger] = triggerValues

                // isNull is true both for a missing key and for an explicit JSON null, so either
                // case leaves the entry without a screen name and act falls back to the trigger
                // name.
                if(!item.isNull("screenName")) {
                    val screenName = item.getString("screenName")
                    triggerValues["screenName"] = screenName
                }
            }

        } catch (e: JSONException) {
            logger.error(e, "Screen tracking triggers section contains errors (JSON) - error: " + e.message)
        }
    }

    /**
     * Subscribes to eleven event types, all delivered to notifyEvent; the remote-attributes
     * subscription is removed there after its first delivery.
     */
    private fun observeEvents() {
        EventDispatcher.getInstance().run {
            addObserver("AdvertisingEvent_Click", this@AnalyticsBrokerPlugin)
            addObserver("AdvertisingEvent_Impression", this@AnalyticsBrokerPlugin)
            addObserver("AdvertisingEvent_ImpressionMiss", this@AnalyticsBrokerPlugin)
            addObserver("AdvertisingEvent_RequestTimeout", this@AnalyticsBrokerPlugin)
            addObserver("AdvertisingEvent_RewardedVideoStart", this@AnalyticsBrokerPlugin)
            addObserver("AdvertisingEvent_RewardedVideoEnd", this@AnalyticsBrokerPlugin)
            addObserver("AdvertisingEvent_RewardedVideoQuit", this@AnalyticsBrokerPlugin)
            addObserver("AdvertisingEvent_RewardedVideoClick", this@AnalyticsBrokerPlugin)

            addObserver("AppEngineEvent_RemoteAttributesAvailable", this@AnalyticsBrokerPlugin)
            addObserver("PrivacyEvent_ConsentChanged", this@AnalyticsBrokerPlugin)
            addObserver("AdvertisingEvent_AdRevenue", this@AnalyticsBrokerPlugin)
        }
    }

    /**
     * Named branches compare the trigger name ignoring case, while the screenTrackingTriggers
     * lookup further down is an exact HashMap match; every path returns ExecutionFinished.
     */
    override fun act(trigger: Trigger, data: Map<String, Any>?): PluginExecutionResult {
        // Collects one deferred deeplink per tracker under the tracker's lowercased name, skips
        // trackers without one, and always posts the response event, even when the map is empty.
        if (trigger.name.equals("AnalyticsBroker_CheckDeferredDeeplink", ignoreCase = true)) {
            val deferredDeepLinks = HashMap<String, Any>()
            for ((_, tracker) in trackers) {
                val deeplink = tracker.deferredDeeplink ?: continue
                deferredDeepLinks[tracker.name.lowercase()] = deeplink
            }
            logger.verbose("Sending CheckDeferredDeeplinkResponse: %s", deferredDeepLinks)
            EventDispatcher.getInstance()
                .postEvent(
                    "AnalyticsBrokerEvent_CheckDeferredDeeplinkResponse",
                    this, deferredDeepLinks
                )
        } else if (trigger.name.equals("set_user_properties", ignoreCase = true)){
            if (data != null) {
                // Trigger payloads arrive wrapped under this plugin's identifier; the inner map
                // holds the actual properties.
                val dataMap: Map<String, Any> = data[identifier] as Map<String, Any>
                // event_type "remove" removes keys, "reset" clears session properties, and any
                // other value or no event_type sets them; every case also registers the trigger
                // with AppEngine analytics.
                if (dataMap.containsKey("event_type")) {
                    val itemType: String? = dataMap["event_type"] as String?
                    when (itemType) {
                        "remove" -> {
                            trackRemoveKeySession(trigger.getName(), dataMap)
                            AppEngine.instance().registerAnalytics(trigger.getName(), true)
                        }
                        "reset" -> {
                            trackSessionReset()
                            AppEngine.instance().registerAnalytics(trigger.getName(), true)
                        }
                        else -> {
                            trackSessionParameters(trigger.getName(), dataMap)
                            AppEngine.instance().registerAnalytics(trigger.getName(), true)
                        }
                    }
                } else {
                    trackSessionParameters(trigger.getName(), dataMap)
                    AppEngine.instance().registerAnalytics(trigger.getName(), true)
                }
            }
        } else if(trigger.name.equals("send_revenue_subscription", ignoreCase = true)){
            // The subscription payload is taken from under the identifier key and forwarded
            // unchanged to every tracker.
            val dataMap: Map<String, Any> = data?.get(identifier) as Map<String, Any>
            trackSubscription(trigger.getName(), dataMap)
        } else if(trigger.name.equals("send_revenue_iap", ignoreCase = true)){
            val dataMap: Map<String, Any> = data?.get(identifier) as Map<String, Any>
            trackRevenueIap(trigger.getName(), dataMap)
        } else if(trigger.name.equals("session_break", ignoreCase = true)){
            sendSessionBreak(trigger.getName(), data)
        } else if(trigger.name.equals("session_start", ignoreCase = true)){
            sendSessionStart(trigger.getName(), data)
        } else {

            // session_number is handled here and then continues through the generic path below, so
            // it also produces a default event or payload-based event.
            if (trigger.name.equals("session_number", ignoreCase = true) && data != null) {
                trackSessionParameters(trigger.getName(), data)
            }
            // A key present with a null value and a key present with a map both end the call
            // inside this block; only triggers without the identifier key reach the
            // screen-tracking check.
            if (data != null && data.containsKey(identifier)) {
                val dataMap: MutableMap<String, Any>? = data[identifier] as MutableMap<String, Any>?
                if (dataMap == null) {
                    val defaultDataMap = HashMap<String, Any>()

                    // With event counting on, the counter value for the trimmed trigger name is
                    // sent as event_counter; with it off, only the per-trigger counter is
                    // incremented and no attribute is added.
                    if(ManagerEventCount.getEventCount() == true){
                        defaultDataMap["event_counter"] = ManagerEventCount.getValueEventCountName(trigger.name.trim())
                    } else{
                        ManagerEventCount.incrementEventCounterForTrigger(trigger.getName().trim())
                    }

                    trackDefaultEvent(trigger.getName(), defaultDataMap)
                    return PluginExecutionResult.ExecutionFinished

                } else{

                    // The caller's map is changed in place: event_counter may be added, and
                    // analytics_event_name and event_type are removed before or after tracking.
                    if(ManagerEventCount.getEventCount() == true){
                        dataMap["event_counter"] = ManagerEventCount.getValueEventCountName(trigger.name.trim())
                    } else{
                        ManagerEventCount.incrementEventCounterForTrigger(trigger.getName().trim())
                    }

                    // analytics_event_name overrides the event name and is removed so it is not
                    // sent as an attribute; for example trigger "level_done" with
                    // {analytics_event_name="lvl_complete", score=3} is sent as "lvl_complete"
                    // with score and any event_counter.
                    var analyticsEventName = trigger.getName()
                    if (dataMap.containsKey("analytics_event_name")) {
                        analyticsEventName = dataMap.remove("analytics_event_name") as String
                    }

                    // For "revenue" and "subscription", event_type is removed only after tracking,
                    // so trackers still see it; for the other types it is removed first, and
                    // unknown types go out as default events.
                    val itemType: String? = dataMap["event_type"] as String?
                    if(itemType != null) {
                        when (itemType) {
                            "revenue" -> {
                                trackRevenueEvent(analyticsEventName, dataMap)
                                dataMap.remove("event_type")
                            }
                            "resource" -> {
                                dataMap.remove("event_type")
                                trackResourceEvent(analyticsEventName, dataMap)
                            }
                            "device_token_received" -> {
                                dataMap.remove("event_type")
                                trackDeviceTokenReceived(analyticsEventName, dataMap)
                            }
                            "subscription" -> {
                                trackRevenueEvent(analyticsEventName, dataMap)
                                dataMap.remove("event_type")
                            }else -> {
                            dataMap.remove("event_type")
                            trackDefaultEvent(analyticsEventName, dataMap)
                          }
                        }
                    }else {
                        dataMap.remove("event_type")
                        trackDefaultEvent(analyticsEventName, dataMap)
                    }
                }
                logger.verbose("Act method call for plugin $identifier with trigger name: ${trigger.getName()}")
                return PluginExecutionResult.ExecutionFinished
            } else if (screenTrackingTriggers.containsKey(trigger.getName())) {
                val triggerValues = screenTrackingTriggers[trigger.getName()]!!
                var screenName = trigger.getName()
                if(triggerValues.containsKey("screenName")) {
                    screenName = triggerValues["screenName"]!!
                }
                trackScreen(screenName)
            }

            // Reached by triggers that have no payload under the identifier key; the default event
            // carries only event_counter, or nothing when counting is off.
            val defaultDataMap = HashMap<String, Any>()

            if(ManagerEventCount.getEventCount() == true){
                defaultDataMap["event_counter"] = ManagerEventCount.getValueEventCountName(trigger.name.trim())
            } else{
                ManagerEventCount.incrementEventCounterForTrigger(trigger.getName().trim())
            }

            trackDefaultEvent(trigger.getName(), defaultDataMap)
        }

        return PluginExecutionResult.ExecutionFinished
    }


    /**
     * Looks up the registered plugin by identifier through AppEngine and casts it, so calls reach
     * the instance that AppEngine set up, not necessarily this one.
     */
    fun sharedInstance() =
        AppEngine.instance().getPluginWithIdentifier(identifier) as AnalyticsBrokerPlugin

    /**
     * Adjust tracker kept by TrackerFactory; its app token is used for the direct Adjust events
     * below.
     */
    fun trackerAdjust(): AdjustTracker? =
        TrackerFactory.adjustTracker

    /**
     * Strips every non-digit character before parsing, so "$4.99" becomes 499; the Play Store
     * subscription is sent only when a price results, while the generic Adjust event after it is
     * always sent.
     */
    fun trackSubscriptionWithPriceString( priceString: String? = "",
                                              currency: String? = "",
                                              transactionId: String? = "",
                                              region: String? = "",
                                              dateString: String? = "",
                                              sku: String? = "",
                                              signature: String? = "",
                                              purchaseToken: String? = "") {
        var priceNumber: Long? = null
        priceNumber = priceString?.replace("[^0-9]".toRegex(), "")?.toLong()
        if (priceNumber != null) {
            var subscription = AdjustPlayStoreSubscription(
                priceNumber,
                currency,
                sku,
                transactionId,
                signature,
                purchaseToken
            )

            var transactionDate: Long? = null
            // The date string is reduced to its digits in the same way before being used as the
            // purchase time.
            transactionDate = dateString?.replace("[^0-9]".toRegex(), "")?.toLong()
            if (transactionDate != null) {
                subscription.setPurchaseTime(transactionDate)
            }

            // Region is attached as the "salesRegion" partner parameter on the subscription object
            // only, not on the generic event.
            subscription.addPartnerParameter("salesRegion", region)

            Adjust.trackPlayStoreSubscription(subscription)
        }

        val dataMap = HashMap<String, String>()
        dataMap.put("item_type", "subscription")
        dataMap.put("event_type", "revenue")
        // toString on a null value puts the text "null" into the map.
        dataMap.put("price", priceNumber.toString())
        dataMap.put("currency", currency.toString())
        dataMap.put("order_id", transactionId.toString())
        dataMap.put("transaction_date", dateString.toString())
        dataMap.put("sku", sku.toString())
        dataMap.put("signature", signature.toString())

        // Generic Adjust event built with the Adjust tracker's token; the string map is copied
        // onto it as attributes by AnalyticsBrokerEvents.
        val event = AdjustEvent(this.trackerAdjust()?.appToken)
        AnalyticsBrokerEvents.addAttributesFromDictionary(dataMap, event)

        Adjust.trackEvent(event)
        logger.verbose("[SUBSCRIPTION] Subscription event parameters: currency: %s, value: %s, order id: %s, other attributes: %s", currency, priceNumber, transactionId, dataMap)
        logger.verbose("[SUBSCRIPTION] Subscription event sent to Adjust")

    }

    /**
     * Builds a string map from the arguments and forwards it to every tracker's
     * sendRevenueSubscription; it makes no direct Adjust call.
     */
    fun sendRevenueSubscription( price: String? = "",
                                 currency: String? = "",
                                 sku: String? = "",
                                 order_id: String? = "",
                                 signature: String? = "",
                                 purchase_token: String? = "",
                                 transaction_date: String? = "",
                                 sales_region: String? = "",
                                 eventName: String? = "" ){

        logger.verbose("send_revenue_subscription ")
        logger.verbose(" send_revenue_subscription : Price =>  %s , Currency => %s , Sku => %s,OrderId => %s,Signature => %s, PurchaseToken => %s, TransactionDate => %s ,SalesRegion => %s ,eventName => %s ,", price, currency, sku, order_id,signature,purchase_token,transaction_date,sales_region,eventName )

        var priceNumber: Long? = null
        // Only digits are kept, so a price of "1,99" is parsed as 199.
        priceNumber = price?.replace("[^0-9]".toRegex(), "")?.toLong()

            val dataMap = HashMap<String, String>()
                  dataMap.put("price", priceNumber.toString())
                  dataMap.put("currency", currency.toString())
                  dataMap.put("sku", sku.toString())
                  dataMap.put("order_id", order_id.toString())
                  dataMap.put("signature", signature.toString())
                  dataMap.put("purchase_token", purchase_token.toString())
                  dataMap.put("transaction_date", transaction_date.toString())
                  dataMap.put("sales_region", sales_region.toString())

        logger.verbose(" Result hashMap params %s", dataMap)

            // A null eventName reaches the trackers as the text "null".
            trackSubscription(eventName.toString(),dataMap)


    }

    /**
     * Same pattern as sendRevenueSubscription with only price, currency and order id, forwarded to
     * every tracker's sendRevenueIap.
     */
    fun sendRevenueIap( price: String? = "",
                        currency: String? = "",
                        order_id: String? = "",
                        eventName: String? = "" ){

        logger.verbose("send_revenue_iap ")
        logger.verbose(" send_revenue_iap : Price => %s,Currency => %s,OrderId => %s,", price, currency, order_id )

        var priceNumber: Long? = null
        priceNumber = price?.replace("[^0-9]".toRegex(), "")?.toLong()

        val dataMap = HashMap<String, String>()
        dataMap.put("price", priceNumber.toString())
        dataMap.put("currency", currency.toString())
        dataMap.put("order_id", order_id.toString())

        trackRevenueIap(eventName.toString(),dataMap)
    }

    /**
     * Sends one Adjust event directly, with order id, revenue when a price parses, and the same
     * values as attributes.
     */
    fun trackRevenue( priceString: String? = "",
                      currency: String? = "",
                      transactionId: String? = "" ) {

        val dataMap = HashMap<String, String>()
        var priceNumber: Double? = null
        // The decimal point is removed along with other non-digits, so "4.99" is parsed as 499.0.
        priceNumber = priceString?.replace("[^0-9]".toRegex(), "")?.toDouble()

        dataMap.put("price", priceNumber.toString())
        dataMap.put("currency", currency.toString())
        dataMap.put("order_id", transactionId.toString())

        val event = AdjustEvent(this.trackerAdjust()?.appToken)
        event.setOrderId(transactionId)
        // Revenue is set only when a price was parsed; the order id is set in every case.
        priceNumber?.let { event.setRevenue(it, currency) }

        AnalyticsBrokerEvents.addAttributesFromDictionary(dataMap, event)
        Adjust.trackEvent(event)
        logger.verbose("Revenue event - currency: %s, value: %s, order id: %s", currency, priceNumber, transactionId)
    }

    /**
     * Each of the helpers from here on forwards its call to every tracker in the map, in TrackerId
     * order; with an empty map they do nothing.
     */
    private fun trackDefaultEvent(eventName: String, dataMap: Map<String, Any>) {
        for ((_, tracker) in trackers) {
            tracker.trackDefaultEvent(eventName, dataMap)
        }
    }

    private fun trackResourceEvent(eventName: String, dataMap: Map<String, Any>) {
        for ((_, tracker) in trackers) {
            tracker.trackResourceEvent(eventName, dataMap)
        }
    }

    private fun trackRevenueEvent(eventName: String, dataMap: Map<String, Any>) {
        for ((_, tracker) in trackers) {
            tracker.trackRevenueEvent(eventName, dataMap)
        }
    }

    private fun trackDeviceTokenReceived(eventName: String, dataMap: Map<String, Any>) {
        for ((_, tracker) in trackers) {
            tracker.trackDeviceTokenReceived(eventName, dataMap)
        }
    }

    private fun trackScreen(screenName: String) {
        for ((_, tracker) in trackers) {
            tracker.trackScreen(screenName)
        }
    }

    /**
     * The initial consent metric is sent only when the privacy flow controller recorded initial
     * consent metrics.
     */
    private fun tryToTrackInitialConsentMetrics() {
        if (AppEngine.instance().privacyFlowController.initialConsentMetrics == null) {
            logger.verbose("Initial consent has not been shown. Initial Consent event will not be sent.")
            return
        }

        for ((_, tracker) in trackers) {
            tracker.trackInitialConsentLoadMetrics()
        }
    }

    private fun trackPrivacyConfigLoadMetrics() {
        for ((_, tracker) in trackers) {
            tracker.trackPrivacyConfigLoadMetrics()
        }
    }

    /**
     * The map is cast to MutableMap for the tracker call, so trackers receive the caller's own map
     * object.
     */
    private fun trackSessionParameters(eventName: String, dataMap: Map<String, Any>) {
        for ((_, tracker) in trackers) {
            tracker.trackSessionParameters(dataMap as MutableMap<String, Any>)
        }
    }

    private fun trackAdRevenue(eventName: String, dataMap: Map<String, Any>) {
        for ((_, tracker) in trackers) {
            tracker.trackAdRevenue(eventName, dataMap)
        }
    }

    private fun trackSubscription(eventName: String, dataMap: Map<String, Any>) {
        for ((_, tracker) in trackers) {
            tracker.sendRevenueSubscription(eventName, dataMap as MutableMap<String, Any>)
        }
    }

    private fun trackRevenueIap(eventName: String, dataMap: Map<String, Any>) {
        for ((_, tracker) in trackers) {
            tracker.sendRevenueIap(eventName, dataMap as MutableMap<String, Any>)
        }
    }

    private fun trackRemoveKeySession(eventName: String, dataMap: Map<String, Any>) {
        for ((_, tracker) in trackers) {
            tracker.trackRemoveKeySession(dataMap as MutableMap<String, Any>)
        }
    }

    private fun trackSessionReset() {
        for ((_, tracker) in trackers) {
            tracker.trackSessionReset()
        }
    }

    // MARKER: - IEventObserver
    override fun notifyEvent(event: Event) {
        // Consent changes, the remote-attributes signal and ad revenue each have their own path;
        // every other subscribed event becomes a named default event.
        if (event.type == "PrivacyEvent_ConsentChanged") {
            updatePrivacySettings()
            return
        }

        // Handled once: the observer is removed first, then keep-alive is applied to all current
        // trackers from the now-available remote attributes.
        if (event.type == "AppEngineEvent_RemoteAttributesAvailable") {
            EventDispatcher.getInstance()
                .removeObserver("AppEngineEvent_RemoteAttributesAvailable", this)
            tryToEnableKeepAliveOnTrackers()
            return
        }

        // Ad revenue is forwarded with the dispatcher event type as its name and the event
        // attributes unchanged.
        if (event.type == "AdvertisingEvent_AdRevenue") {
            logger.verbose("Execute tracker AdRevenue")
            trackAdRevenue(event.type, event.attributes)
            return
        }

        // For example an impression with ad_format "banner" becomes "ads_impression_banner",
        // "native_ad" becomes "ads_impression_native", and a missing format gives
        // "ads_impression_UNKNOWN_FORMAT"; unlisted types map to an empty name.
        var eventName = when(event.type) {
            "AdvertisingEvent_Impression" -> "ads_impression_" + getAdFormatEventName(event)
            "AdvertisingEvent_ImpressionMiss" -> "ads_impression_miss"
            "AdvertisingEvent_Click" -> "ads_impression_click"
            "AdvertisingEvent_RequestTimeout" -> "ads_request_timeout"
            "AdvertisingEvent_RewardedVideoStart" -> "ads_rewarded_video_start"
            "AdvertisingEvent_RewardedVideoClick" -> "ads_rewarded_video_click"
            "AdvertisingEvent_RewardedVideoEnd" -> "ads_rewarded_video_end"
            "AdvertisingEvent_RewardedVideoQuit" -> "ads_rewarded_video_quit"
            else -> ""
        }

        logger.debug("Tracking default event with eventName: $eventName")

        // In counting mode a new LinkedHashMap puts event_counter first and turns every attribute
        // value into a string; otherwise the counter is incremented and the original attributes
        // are sent as they are.
        if(ManagerEventCount.getEventCount() == true){
            val valueEventCountName = ManagerEventCount.getValueEventCountName(eventName.trim())
            val finalParams = LinkedHashMap<String, Any>()
            finalParams["event_counter"] = valueEventCountName.toString()
            for ((k, v) in event.attributes) {
                finalParams[k] = v.toString()
            }
            trackDefaultEvent(eventName, finalParams)
        } else{
            ManagerEventCount.incrementEventCounterForTrigger(eventName.trim())
            trackDefaultEvent(eventName, event.attributes)
        }
    }

    // MARKER: - ApplicationLifecycleListener
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    /**
     * Every tracker is told about the background transition on each call, but the session is
     * stopped only on the first call after the app was last active.
     */
    override fun applicationDidEnterBackground(activity: Activity) {
        logger.verbose("Application did enter background for $identifier")

        for ((_, tracker) in trackers) {
            tracker.onApplicationDidEnterBackground()
        }

        if(!isSessionStop){
            sessionManager.sessionStop()
            isSessionStop = true
        }
    }

    /**
     * Trackers are notified first, then the stop guard is cleared so the next background
     * transition stops the session again.
     */
    override fun applicationDidBecomeActive(activity: Activity) {
        logger.verbose("Application did become active for $identifier")

        for ((_, tracker) in trackers) {
            tracker.onApplicationDidBecomeActive()
        }

        isSessionStop = false

        // After resuming, sessionStart checks the elapsed time (validationTimeSession), so a long
        // enough absence begins a new session.
        sessionManager.sessionResume()
        sessionManager.sessionStart()

    }

    /**
     * "subscription" has no branch of its own in act, so it goes through the generic
     * payload/default-event path; session_number also takes that path after its session
     * parameters.
     */
    override fun getDefaultTriggers(): ArrayList<Trigger> {
        val trackingTriggers = ArrayList<Trigger>(0)
        trackingTriggers.add(Trigger("AnalyticsBroker_CheckDeferredDeeplink"))
        trackingTriggers.add(Trigger("set_user_properties"))
        trackingTriggers.add(Trigger("session_start"))
        trackingTriggers.add(Trigger("session_break"))
        trackingTriggers.add(Trigger("session_number"))
        trackingTriggers.add(Trigger("subscription"))
        return trackingTriggers     }

    /**
     * Returns the ad format for impression names, mapping "native_ad" to "native" and a missing
     * key to "UNKNOWN_FORMAT".
     */
    private fun getAdFormatEventName(event: Event): String {

        var eventName = ""

        if (!event.attributes.containsKey("ad_format")) {
            eventName += "UNKNOWN_FORMAT"
            return eventName
        }

        eventName += if (event.attributes["ad_format"] == "native_ad") {
            "native"
        } else {
            event.attributes["ad_format"]
        }

        return eventName
    }

    /**
     * Three cases: absent attribute uses the default interval, -1 leaves keep-alive untouched on
     * all trackers, and any other value is applied to every tracker.
     */
    private fun tryToEnableKeepAliveOnTrackers() {
        val keepAliveFromRemoteAttributes: Int? = getKeepAliveFromRemoteAttributes()
        if (keepAliveFromRemoteAttributes == null) {
            logger.debug("Keep Alive is not set on Remote Attributes, will use default interval of 25 minutes")
            trackers.onEach { it.value.enableKeepAlive(KEEP_ALIVE_DEFAULT_VALUE) }
        } else if (keepAliveFromRemoteAttributes == -1) {
            logger.debug("Keep Alive is disabled on Remote Attributes and will not be sent to any tracker")
        } else {
            logger.debug("Keep Alive is set to $keepAliveFromRemoteAttributes minutes according to Remote Attributes")
            trackers.onEach { it.value.enableKeepAlive(keepAliveFromRemoteAttributes) }
        }
    }

    // MARKER: - TrackerFactoring
    private fun updatePrivacySettings() {
        // Trackers missing from the map are set up from scratch, so a tracker first refused for
        // OFF can be added once permission changes; existing trackers stay in the map and are only
        // switched.
        logPrivacy("Updating privacy settings...")
        TrackerId.values().forEach {
            logPrivacy("Updating $it: ${PrivacyManager.getPermission(ProviderType.ANALYTICS, it.privacyName)}")
            if (!trackers.containsKey(it)) {
                tryToSetupTracker(it)
            } else {
                val tracker = trackers[it]!!
                // ON enables custom events and keep-alive, OFF disables both, SAFE keeps
                // keep-alive but disables custom events; any other permission leaves the tracker
                // as it is.
                when (PrivacyManager.getPermission(ProviderType.ANALYTICS, it.privacyName)) {
                    Permission.ON -> {
                        tracker.enableCustomEvent()
                        tryToEnableKeepAlive(tracker)
                    }
                    Permission.OFF -> {
                        tracker.disableCustomEvent()
                        tracker.disableKeepAlive()
                    }
                    Permission.SAFE -> {
                        tracker.disableCustomEvent()
                        tryToEnableKeepAlive(tracker)
                    }
                    else -> {}
                }
            }
        }
    }

    private fun logPrivacy(msg: String) {
        logger.verbose("[PRIVACY] $msg")
    }

    /**
     * Re-reads the plugin configuration on each call; when the factory returns null, no entry is
     * stored and a later consent change retries.
     */
    private fun tryToSetupTracker(trackerId: TrackerId) {
        val configuration = AppEngine.instance().appConfiguration.configForPlugin(identifier, isInitializedBeforeRemoteConfig)
        val permission = PrivacyManager.getPermission(ProviderType.ANALYTICS, trackerId.privacyName)
        logPrivacy("Setting up '${trackerId.privacyName}' with privacy mode: $permission")
        when (permission) {
            Permission.ON -> {
                val tracker = TrackerFactory.tryToCreate(trackerId, configuration)
                tracker?.let {
                    val controlledTracker = ControlledTracker(it)
                    tryToEnableKeepAlive(controlledTracker)
                    trackers[trackerId] = controlledTracker
                }
            }
            Permission.SAFE -> {
                val tracker = TrackerFactory.tryToCreate(trackerId, configuration)
                tracker?.let {
                    val controlledTracker = ControlledTracker(it)
                    tryToEnableKeepAlive(controlledTracker)
                    // A SAFE tracker gets keep-alive first and has custom events turned off before
                    // it is stored, so it never tracks custom events from the map.
                    controlledTracker.disableCustomEvent()
                    trackers[trackerId] = controlledTracker
                }
            }
            Permission.OFF -> logger.warn("$trackerId will NOT initialize due its permission (OFF)")
            else -> {}
        }
    }

    /**
     * Maps the remote value to an interval: null gives 25, -1 gives null meaning keep-alive stays
     * off, and any other value such as 10 is used as is.
     */
    private fun toTrackerKeepAliveValue(remoteAttributesKeepAlive: Int?): Int? {
        if (remoteAttributesKeepAlive == null) {
            return KEEP_ALIVE_DEFAULT_VALUE
        } else if (remoteAttributesKeepAlive == -1) {
            return null
        } else {
            return remoteAttributesKeepAlive
        }
    }

    private fun tryToEnableKeepAlive(tracker: ControlledTracker) {
        val keepAlive = toTrackerKeepAliveValue(getKeepAliveFromRemoteAttributes())
        keepAlive?.run { tracker.enableKeepAlive(this) }
    }

    private fun getKeepAliveFromRemoteAttributes(): Int? {
        // Returns null when the remote attribute is not set, which the callers treat as "use the
        // default".
        return AppEngine.instance().remoteAttributes.getIntValue("KEEP_ALIVE_INTERVAL")
    }

    private fun valueCountRegister() : String {
        val sharedPreferenceHandler = SharedPreferenceHandler.newInstance(AppEngine.instance().applicationContext)

        val dateSaved: String = sharedPreferenceHandler.getStr("date_register_event")

        if(dateSaved.isEmpty()){
            sharedPreferenceHandler.saveStr("date_register_event", DateUtils.dateNowAction())
            return "1"
        } else {
            if(DateUtils.updateDateCount(dateSaved, DateUtils.dateNowAction())){
                sharedPreferenceHandler.saveStr("date_register_event", DateUtils.dateNowAction())
                return "1"
            } else{
                val countDay = sharedPreferenceHandler.getInt("int_register_event")
                return (countDay + 1).toString()
            }
        }
    }

    /**
     * Absent key enables the prefix; a present value is true only for the text "true" in any case,
     * so any other text or null disables it.
     */
    private fun tryToAdjustPrefix(pluginConfiguration: PluginConfiguration) {
        if(!pluginConfiguration.attributes.containsKey("adjust_prefix")){
            logger.debug("Adjust Prefix not register in config")
            ValidationTypeEventSmartAds.setAdjustPrefixEnabled(true)
            logger.debug("Adjust Prefix value default : true  ")
            return
        }

        if(pluginConfiguration.attributes.containsKey("adjust_prefix")){
            val adjustPrefix = (pluginConfiguration.attributes["adjust_prefix"] as String?).toBoolean()
            logger.debug("Adjust Prefix value: " + pluginConfiguration.attributes["adjust_prefix"])
            ValidationTypeEventSmartAds.setAdjustPrefixEnabled(adjustPrefix)
        }else{
            ValidationTypeEventSmartAds.setAdjustPrefixEnabled(true)
            logger.debug("Adjust Prefix value default : true  ")

        }

    }

    /**
     * Same rule as the prefix flag: counting is on when the key is absent or reads "true" in any
     * case, and off otherwise; act and notifyEvent read this flag on every event.
     */
    private fun tryEventCount(pluginConfiguration: PluginConfiguration){
        if(!pluginConfiguration.attributes.containsKey("event_counter")){
            logger.debug("Event Count not register in config")
            ManagerEventCount.setEventCount(true)
            logger.debug("Event Count value default : true  ")
            return
        }

        if(pluginConfiguration.attributes.containsKey("event_counter")){
            val eventCount = (pluginConfiguration.attributes["event_counter"] as String?).toBoolean()
            logger.debug("Event Count value: " + pluginConfiguration.attributes["event_counter"])
            ManagerEventCount.setEventCount(eventCount)
        } else{
            ManagerEventCount.setEventCount(true)
            logger.debug("Event Count value default : true  ")
        }
    }

    /**
     * A value that is not an integer string becomes null and is still passed to SessionManager.
     */
    private fun trySessionKeepAliveInterval(pluginConfiguration: PluginConfiguration) {
        if(!pluginConfiguration.attributes.containsKey("session_keep_alive_interval")){
            logger.debug("Value session_keep_alive_interval not register in config")
            return
        }

        if(pluginConfiguration.attributes.containsKey("session_keep_alive_interval")){
            val sessionKeepAliveInterval = (pluginConfiguration.attributes["session_keep_alive_interval"] as String?)?.toIntOrNull()
            logger.debug("session_keep_alive_interval value: " + pluginConfiguration.attributes["session_keep_alive_interval"])
            sessionManager.registerSessionKeepAliveInterval(sessionKeepAliveInterval)
        } else{
            logger.debug("Value session_keep_alive_interval not register in config")
        }
    }

    /**
     * Passes the timeout on as a string; when the key is absent SessionManager keeps its own
     * setting.
     */
    private fun trySessionTimeOut(pluginConfiguration: PluginConfiguration) {
        if(!pluginConfiguration.attributes.containsKey("session_timeout")){
            logger.debug("Value session_timeout not register in config")
            return
        }

        if(pluginConfiguration.attributes.containsKey("session_timeout")){
            // A null value becomes the string "null" here.
            val sessionTimeOut = (pluginConfiguration.attributes["session_timeout"] as String?).toString()
            sessionManager.setSessionTimeout(sessionTimeOut)
            logger.debug("session_timeout value: " + pluginConfiguration.attributes["session_timeout"])

        } else{
            logger.debug("Value session_timeout not register in config")
        }
    }

    /**
     * Forwards the raw trigger data to every tracker's trackSessionStart under the trigger name.
     */
    private fun sendSessionStart(trigger: String, data: Map<String, Any>?) {
        logger.debug("Tracking default event with eventName: session_start")
        logger.verbose("Default Event - attributes: %s", data)

        for ((_, tracker) in trackers) {
            tracker.trackSessionStart(trigger, data as MutableMap<String, Any>)
        }
    }

    /**
     * When no data is supplied, no tracker is called and nothing is logged beyond the debug line.
     */
    private fun sendSessionBreak(trigger: String, dataMap: Map<String, Any>?) {
        logger.debug("Tracking default event with eventName: session_break")

        for ((_, tracker) in trackers) {
            if (dataMap != null) {
                tracker.trackSessionBreak(trigger, dataMap as MutableMap<String, Any>)
            }
        }
    }

}
