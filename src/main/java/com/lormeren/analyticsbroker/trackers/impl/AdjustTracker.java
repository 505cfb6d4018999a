/*
 * Forwards the app's analytics triggers to the Adjust SDK. Each trigger name is mapped to an
 * Adjust event token, and the trigger's attributes are copied onto the event as callback and
 * partner parameters. The constructor configures and starts the SDK, registers for activity
 * lifecycle callbacks so Adjust sees resumes and pauses, and sets app-wide session parameters
 * prefixed gzcs_. Event-based methods build their event through createEventForTrigger, which
 * yields null for triggers without a token, and several of them then tell
 * AppEngine.registerAnalytics whether the event went out. Revenue methods also report
 * subscriptions as Play Store subscription records, ad revenue as AdjustAdRevenue, and purchases
 * as event revenue.
 */
package com.lormeren.analyticsbroker.trackers.impl;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustPlayStoreSubscription;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.lormeren.analyticsbroker.trackers.AnalyticsTracker;
import com.lormeren.analyticsbroker.trackers.TrackerFactory;
import com.lormeren.analyticsbroker.utils.SchemaVersionValue;
import com.lormeren.analyticsbroker.utils.ValidationTypeEventSmartAds;
import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.http.LoadMetrics;
import com.lormeren.appengine.http.LoadStatus;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.privacymanager.PrivacyManager;
import com.lormeren.appengine.privacymanager.jsonmodel.Package;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Serves both as the tracker and as its own activity lifecycle listener; the constructor registers
 * the instance with the Application.
 */
public class AdjustTracker implements AnalyticsTracker, Application.ActivityLifecycleCallbacks {

    private Logger logger = Logger.getLogger("analyticsbroker", getClass().getName());

    private String appToken;
    /**
     * Last deferred deep link delivered by the SDK callback, stored as text; it stays null until
     * one arrives and each later link overwrites it.
     */
    private String deferredDeeplink;
    /**
     * Maps trigger names to Adjust event tokens. createEventForTrigger reads it for every event,
     * so it must not be null, and a trigger missing from it is not sent as an event.
     */
    private Map<String, String> eventTokens;

    /**
     * Any environment value other than the exact sandbox constant, null included, selects
     * production with SDK logging suppressed; only sandbox keeps verbose logs. Session parameters
     * are set only after Adjust.onCreate has received the config.
     */
    public AdjustTracker(String appName, String appTag, String appToken, String environment, Map<String, String> eventTokens) {
        String adjustEnvironment = AdjustConfig.ENVIRONMENT_SANDBOX;
        LogLevel logLevel = LogLevel.VERBOSE;
        if (!AdjustConfig.ENVIRONMENT_SANDBOX.equals(environment)) {
            adjustEnvironment = AdjustConfig.ENVIRONMENT_PRODUCTION;
            logLevel = LogLevel.SUPRESS;
        }
        // Needs AppEngine to already hold the Application, since both the config and the callback
        // registration below read it.
        AdjustConfig adjustConfig = new AdjustConfig(AppEngine.instance().getApplication(), appToken, adjustEnvironment);
        adjustConfig.setLogLevel(logLevel);
        this.appToken = appToken;
        // Runs when the SDK resolves a deferred deep link: the link is kept for
        // getDeferredDeeplink, and returning true lets the SDK go on to open it.
        adjustConfig.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {
                logger.verbose("Deferred deeplink received: %s", deeplink);
                deferredDeeplink = deeplink.toString();
                return true;
            }
        });
        Adjust.onCreate(adjustConfig);
        // Called once directly because lifecycle callbacks registered on the next line only report
        // activity changes made after registration, not an activity that is already resumed.
        Adjust.onResume();
        AppEngine.instance().getApplication().registerActivityLifecycleCallbacks(this);
        this.eventTokens = eventTokens;

        // A null or empty appName removes gzcs_app_name instead of setting the app info;
        // schema_version is set on both branches.
        if (appName != null && !appName.isEmpty()) {
            trackAppInfo(appName, appTag);
        } else {
            removeTrackAppInfo();
        }
        // Adds the remote-config A/B test names as session parameters each time a tracker is
        // built.
        trackABTest();
    }

    @Override
    public String getDeferredDeeplink() {
        return deferredDeeplink;
    }

    @Override
    public void trackSessionStart(String trigger, Map<String, Object> attributes) {
        logger.verbose("Default Event - attributes: %s", attributes);
        AdjustEvent event = createEventForTrigger(trigger);
        if (event != null) {
            addAttributesFromDictionary(attributes, event);
            Adjust.trackEvent(event);
            AppEngine.instance().registerAnalytics(trigger,true);
        }else {
            logger.verbose("Trigger " + trigger + " not register");
            AppEngine.instance().registerAnalytics(trigger,false);
        }
    }

    @Override
    public void trackSessionBreak(String trigger, Map<String, Object> attributes) {
        logger.verbose("Default Event - attributes: %s", attributes);
        AdjustEvent event = createEventForTrigger(trigger);
        if (event != null) {
            addAttributesFromDictionary(attributes, event);
            Adjust.trackEvent(event);
            AppEngine.instance().registerAnalytics(trigger,true);
        }else {
            logger.verbose("Trigger " + trigger + " not register");
            AppEngine.instance().registerAnalytics(trigger,false);
        }
    }

    @Override
    public void trackAdRevenue(String trigger, Map<String, Object> attrs) {
        AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
        // The pattern has no grouping, so only the decimal separator varies with the default
        // locale; two to twenty fraction digits are kept. For example, 1.5 formats as 1.50 and
        // parses back to 1.5. The revenue value must be a Number, because DecimalFormat.format
        // throws IllegalArgumentException for null or any other object.
        DecimalFormat myFormatter = new DecimalFormat("##.############");
        myFormatter.setMinimumFractionDigits(2);
        myFormatter.setMaximumFractionDigits(20);

        // Format as plain decimal text with a dot separator before converting back to a double
        String revenue = myFormatter.format(attrs.get("revenue")).replace(",", ".");

        adRevenue.setRevenue(Double.valueOf(revenue), "USD");
        adRevenue.setAdRevenueNetwork(String.valueOf(attrs.get("networkName")));
        adRevenue.setAdRevenueUnit(String.valueOf(attrs.get("adUnitId")));
        adRevenue.setAdRevenuePlacement(String.valueOf(attrs.get("placement")));
        Adjust.trackAdRevenue(adRevenue);

        logger.verbose("Ad revenue event - currency: USD, adRevenue: " + attrs.get("revenue") + ", adNetworkName: " + attrs.get("networkName") + " , adUnitIdentifier:" + attrs.get("adUnitId") + ", adPlacement: " + attrs.get("placement"));
    }

    @Override
    public void sendRevenueSubscription(String trigger,Map<String, ? extends Object> attributes) {
        AdjustEvent event = createEventForTrigger(trigger);
        if (event == null) {
            AdjustTracker adjustTracker = TrackerFactory.Companion.getAdjustTracker();
            event = new AdjustEvent(adjustTracker.appToken);
        }
        String signature = "";
        String purchaseToken = "";
        String sku = "";
        long transactionDate = 0;
        String currency = "";
        long price = 0;
        String orderId = "";
        String salesRegion = "";
        // Every non-digit character is stripped before parsing, so the price is read as whole
        // units of its smallest written digit: "4.99" becomes 499 and "1,234.50" becomes 123450. A
        // blank value leaves 0. A value with no digits, such as "free", leaves an empty string and
        // Long.parseLong throws NumberFormatException. A non-String value fails the cast.
        if (attributes.containsKey("price")) {
            String Field = (String) attributes.get("price");
            if(!Field.trim().isEmpty()){
                Field = Field.replaceAll("[^0-9]", "");
                price = Long.parseLong(Field);
            }
        }else {
            logger.verbose("Field not specified => price");
        }
        // Same digit-only parsing as price; the result becomes the subscription's purchase time.
        if (attributes.containsKey("transaction_date")) {
            String Field = (String) attributes.get("transaction_date");
            if(!Field.trim().isEmpty()){
                Field = Field.replaceAll("[^0-9]", "");
                transactionDate = Long.parseLong(Field);
            }
        }else {
            logger.verbose("Field not specified => transaction_date");
        }
        if (attributes.containsKey("order_id")) {
            orderId = (String) attributes.get("order_id");
        }else {
            logger.verbose("Field not specified => order_id");
        }
        if (attributes.containsKey("currency")) {
            currency = (String) attributes.get("currency");
        }else {
            logger.verbose("Field not specified => currency");
        }
        if (attributes.containsKey("sku")) {
            sku = (String) attributes.get("sku");
        }else {
            logger.verbose("Field not specified => sku");
        }
        if (attributes.containsKey("signature")) {
            signature = (String) attributes.get("signature");
        }else {
            logger.verbose("Field not specified => signature");
        }
        if (attributes.containsKey("purchase_token")) {
            purchaseToken = (String) attributes.get("purchase_token");
        }else {
            logger.verbose("Field not specified => purchase_token");
        }
        if (attributes.containsKey("purchase_token")) {
            purchaseToken = (String) attributes.get("purchase_token");
        }else {
            logger.verbose("Field not specified => purchase_token");
        }
        // Read here from sales_region and sent as the partner parameter salesRegion; when it is
        // missing, an empty string is sent.
        if (attributes.containsKey("sales_region")) {
            salesRegion = (String) attributes.get("sales_region");
        }
        else {
            logger.verbose("Field not specified => sales_region");
        }

        // Arguments follow the AdjustPlayStoreSubscription constructor order: price, currency,
        // sku, order id, signature and purchase token. Missing string fields are passed as empty
        // strings.
        AdjustPlayStoreSubscription subscription = new AdjustPlayStoreSubscription(
                price,
                currency,
                sku,
                orderId,
                signature,
                purchaseToken);

        subscription.setPurchaseTime(transactionDate);
        subscription.addPartnerParameter("salesRegion",salesRegion);

        Adjust.trackPlayStoreSubscription(subscription);
        // Both the subscription record and the generic event are sent. The event carries every
        // attribute, signature and purchase_token included, as gzc_-prefixed parameters.
        addAttributesFromDictionary((Map<String, Object>) attributes,event);
        logger.verbose("[SUBSCRIPTION] Subscription event parameters: currency: %s, value: %s, order id: %s, other attributes: %s", currency, price, orderId, attributes);
        if (event != null){
            Adjust.trackEvent(event);
            logger.verbose("[SUBSCRIPTION] Subscription event sent to Adjust");
            AppEngine.instance().registerAnalytics(trigger, true);
        }else {
            AppEngine.instance().registerAnalytics(trigger, false);
            logger.verbose("[SUBSCRIPTION] Subscription not send event register token");
        }
    }

    @Override
    public void sendRevenueIap(String trigger,Map<String, ?> attributes) {
        AdjustEvent event = createEventForTrigger(trigger);
        if (event == null) {
            AdjustTracker adjustTracker = TrackerFactory.Companion.getAdjustTracker();
            event = new AdjustEvent(adjustTracker.appToken);
        }
        String currency = "";
        if (attributes.containsKey("currency")) {
            currency = (String) attributes.get("currency");
        } else {
            logger.verbose("Field not specified => currency");
        }
        double value = 0;
        if (attributes.containsKey("price")) {
            value = Double.valueOf((String) attributes.get("price"));
        } else {
            logger.verbose("Field not specified => price");
        }
        String orderId = "";
        if (attributes.containsKey("order_id")) {
            orderId = (String) attributes.get("order_id");
        } else {
            logger.verbose("Field not specified => order_id");
        }
        if (event != null) {

            event.setRevenue(value, currency);

            // An empty order id is not set at all, so the event then carries no order id.
            if (orderId != null && !orderId.equals("")) {
                event.setOrderId(orderId);
            }
            addAttributesFromDictionary((Map<String, Object>) attributes, event);
            logger.verbose("Revenue event - currency: %s, value: %s, order id: %s, other attributes: %s", currency, value, orderId, attributes);
            Adjust.trackEvent(event);
            AppEngine.instance().registerAnalytics(trigger, true);
        }else {
            logger.verbose("Revenue event not Event Name toke");
            AppEngine.instance().registerAnalytics(trigger, false);
        }
    }

    @Override
    public void trackDefaultEvent(String trigger, Map<String, Object> attributes) {
        AdjustEvent event = createEventForTrigger(trigger);
        if (event != null) {
            logger.verbose("Default Event - attributes: %s", attributes);
            if (ValidationTypeEventSmartAds.INSTANCE.isAdjustPrefixEnabled()){
                addAttributesFromDictionary(attributes, event);
            }else {
                if (ValidationTypeEventSmartAds.INSTANCE.isTypeSmartAds(trigger)) {
                    addAttributesFromDictionary(attributes, event);
                }else{
                    addAttributesFromDictionaryNotGzc(attributes, event);
                }
            }
            Adjust.trackEvent(event);
            AppEngine.instance().registerAnalytics(trigger,true);
        }else{
            AppEngine.instance().registerAnalytics(trigger,false);
        }
    }


    @Override
    public void trackRevenueEvent(String trigger, Map<String, Object> attributes) {
        AdjustEvent event = createEventForTrigger(trigger);
        String type = (String) attributes.get("item_type");
        String event_type = (String) attributes.get("event_type");
        if (type != null && type.equalsIgnoreCase("subscription") && event_type != null && event_type.equalsIgnoreCase("revenue") && type != "null"){
            String signature = "";
            String purchaseToken = "";
            String sku = "";
            long transactionDate = 0;
            String currency = "";
            long price = 0;
            String orderId = "";
            String salesRegion = "";
            if (attributes.containsKey("price")) {
                String Field = (String) attributes.get("price");
                if(!Field.trim().isEmpty()){
                    Field = Field.replaceAll("[^0-9]", "");
                    price = Long.parseLong(Field);
                }
            }
            // Unlike price, transaction_date has no blank check here, so an empty value makes
            // Long.parseLong throw NumberFormatException.
            if (attributes.containsKey("transaction_date")) {
                String Field = (String) attributes.get("transaction_date");
                Field = Field.replaceAll("[^0-9]", "");
                transactionDate = Long.parseLong(Field);
            }
            if (attributes.containsKey("order_id")) {
                orderId = (String) attributes.get("order_id");
            }
            if (attributes.containsKey("currency")) {
                currency = (String) attributes.get("currency");
            }
            if (attributes.containsKey("sku")) {
                sku = (String) attributes.get("sku");
            }
            if (attributes.containsKey("signature")) {
                signature = (String) attributes.get("signature");
            }
            // Both purchaseToken and purchase_token are accepted; when both are present,
            // purchase_token wins because it is read second.
            if (attributes.containsKey("purchaseToken")) {
                purchaseToken = (String) attributes.get("purchaseToken");
            }
            if (attributes.containsKey("purchase_token")) {
                purchaseToken = (String) attributes.get("purchase_token");
            }
            // The region key here is salesRegion, not sales_region as in sendRevenueSubscription.
            if (attributes.containsKey("salesRegion")) {
                salesRegion = (String) attributes.get("salesRegion");
            }
            AdjustPlayStoreSubscription subscription = new AdjustPlayStoreSubscription(
                    price,
                    currency,
                    sku,
                    orderId,
                    signature,
                    purchaseToken);

            subscription.setPurchaseTime(transactionDate);
            subscription.addPartnerParameter("salesRegion", salesRegion);
            Adjust.trackPlayStoreSubscription(subscription);
            // Removes the signature and purchase tokens from the caller's map before the
            // attributes are copied onto the event, so these reach Adjust only inside the
            // subscription record. The caller sees its map changed, and an unmodifiable map makes
            // remove throw UnsupportedOperationException.
            attributes.remove("signature");
            attributes.remove("purchaseToken");
            attributes.remove("purchase_token");
            if (attributes != null && event != null) {
                // Only the Adjust prefix setting decides key naming here; the SmartAds trigger
                // check made in trackDefaultEvent is not applied.
                if (ValidationTypeEventSmartAds.INSTANCE.isAdjustPrefixEnabled()) {
                    addAttributesFromDictionary(attributes, event);
                } else {
                    addAttributesFromDictionaryNotGzc(attributes, event);
                }
            }
            if (event != null) {
                Adjust.trackEvent(event);
                AppEngine.instance().registerAnalytics(trigger, true);
            } else {
                AppEngine.instance().registerAnalytics(trigger, false);
            }
            logger.verbose("[SUBSCRIPTION] Subscription event parameters: currency: %s, value: %s, order id: %s, other attributes: %s", currency, price, orderId, attributes);
            logger.verbose("[SUBSCRIPTION] Subscription event sent to Adjust");
        }else {
            // Plain revenue reads the amount from item_price, not price, as a decimal: "2.49"
            // gives 2.49, and a missing key gives 0. currency and order_id may be null, and a null
            // or empty order id is not set.
            String currency = (String) attributes.get("currency");
            double value = 0;
            if (attributes.containsKey("item_price")) {
                value = Double.valueOf((String) attributes.get("item_price"));
            }
            String orderId = (String) attributes.get("order_id");
            if (event != null) {
                event.setRevenue(value, currency);
                if (orderId != null && !orderId.equals("")) {
                    event.setOrderId(orderId);
                }
                if (ValidationTypeEventSmartAds.INSTANCE.isAdjustPrefixEnabled()) {
                    addAttributesFromDictionary(attributes, event);
                } else {
                    addAttributesFromDictionaryNotGzc(attributes, event);
                }
            }
            logger.verbose("Revenue event - currency: %s, value: %s, order id: %s, other attributes: %s", currency, value, orderId, attributes);
            if (event != null) {
                Adjust.trackEvent(event);
                AppEngine.instance().registerAnalytics(trigger, true);
            } else {
                AppEngine.instance().registerAnalytics(trigger, false);
            }
        }
    }

    @Override
    public void trackResourceEvent(String trigger, Map<String, Object> attributes) {
        AdjustEvent event = createEventForTrigger(trigger);
        if (event != null) {
            logger.verbose("Resource Event - attributes: %s", attributes);
            if (ValidationTypeEventSmartAds.INSTANCE.isAdjustPrefixEnabled()){
                addAttributesFromDictionary(attributes, event);
            }else {
                addAttributesFromDictionaryNotGzc(attributes, event);
            }
            Adjust.trackEvent(event);
            AppEngine.instance().registerAnalytics(trigger,true);
        }else{
            AppEngine.instance().registerAnalytics(trigger,false);
        }
    }

    @Override
    public void trackDeviceTokenReceived(String trigger, Map<String, Object> params) {
        if (params.containsKey("device_token_string")) {
            String deviceToken = (String) params.get("device_token_string");
            Adjust.setPushToken(deviceToken, AppEngine.instance().getApplicationContext());
            logger.debug("Adjust setPushToken %s", deviceToken);
            AppEngine.instance().registerAnalytics(trigger,true);
        } else {
            logger.debug("Param %s not found", "device_token_string");
            AppEngine.instance().registerAnalytics(trigger,false);
        }
    }

    @Override
    public void trackKeepAlive(String timestamp) {
        // The timestamp is sent under the key timestamp, which becomes gzc_timestamp. Nothing is
        // sent when keep_alive has no token.
        AdjustEvent event = createEventForTrigger("keep_alive");
        if (event != null) {
            Map<String,Object> params = new HashMap<String,Object>();
            params.put("timestamp",timestamp);
            addAttributesFromDictionary(params, event);
            Adjust.trackEvent(event);
        }
    }

    @Override
    public void trackScreen(String screenName) {
        //Do not track screen on Adjust
    }

    @Override
    public void trackInitialConsentLoadMetrics() {
        AdjustEvent event = createEventForTrigger("diagnostics_event");
        if (event != null) {
            LoadMetrics consentMetrics = AppEngine.instance().getPrivacyFlowController().getInitialConsentMetrics();
            Package packageConfig = PrivacyManager.INSTANCE.getCurrentConfig().getPackageConfig();
            Map<String, Object> params = new HashMap<>();
            params.put("event_name", "consent_load");
            params.put("status", consentMetrics != null ? consentMetrics.getStatus() : "");
            params.put("load_time", String.format(Locale.US, "%.2f",consentMetrics != null ? consentMetrics.getLoadTimeInSec() : 0.0));
            params.put("requests", AppEngine.instance().getPrivacyFlowController().getInitialConsentLoadAttempts());
            params.put("package", (packageConfig != null ? packageConfig.getId() : 0) + "." + (packageConfig != null ? packageConfig.getRevision() : 0));
            addAttributesFromDictionary(params, event);
            addAttributesFromDictionary(params, event);
            logger.verbose("[PRIVACY] Initial Consent load metrics Event - attributes: %s", params);
            Adjust.trackEvent(event);
        }
    }

    @Override
    public void trackPrivacyConfigLoadMetrics() {
        AdjustEvent event = createEventForTrigger("diagnostics_event");
        if (event != null) {
            LoadMetrics consentMetrics = AppEngine.instance().getPrivacyFlowController().getRegulationConfigMetrics();
            Map<String, Object> params = new HashMap<>();
            params.put("event_name", "privacy_config_load");
            params.put("load_time", String.format(Locale.US, "%.2f",consentMetrics != null ? consentMetrics.getLoadTimeInSec() : 0.0));
            params.put("status", consentMetrics != null ? toLoadEventStatus(consentMetrics.getStatus()) : "");
            LoadStatus errorCode = consentMetrics != null ? toLoadEventErrorCode(consentMetrics.getStatus()) : null;
            if (errorCode != null) {
                params.put("error_code", errorCode);
            }
            addAttributesFromDictionary(params, event);
            logger.verbose("[PRIVACY] Regulation Config load metrics Event - attributes: %s", params);
            Adjust.trackEvent(event);
        }
    }

    @Override
    public void trackSessionParameters(Map<String, Object> attributes) {
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            trackSessionParameters(entry.getKey(), entry.getValue().toString());
        }
    }

    /**
     * Writes the same prefixed key as both callback and partner session parameter, so variant_name
     * becomes gzcs_variant_name, which the SDK then attaches to later events.
     */
    private void trackSessionParameters(String key, String value) {
        String prefixKey = "gzcs_" + key;
        Adjust.addSessionCallbackParameter(prefixKey, value);
        Adjust.addSessionPartnerParameter(prefixKey, value);
        logger.verbose("Adding Session Parameter: [%s, %s]", prefixKey, value);
    }

    @Override
    public void trackSessionReset() {
        Adjust.resetSessionPartnerParameters();
        Adjust.resetSessionCallbackParameters();
        logger.verbose("Resetting Session Parameters");
    }

    @Override
    public void trackRemoveKeySession(Map<String, Object> value){
        for (Map.Entry<String, Object> entry : value.entrySet()) {
            trackRemoveKeySession(entry.getKey());
        }
    }


    private void trackRemoveKeySession(String key) {
        String prefixKey = "gzcs_" + key;
        Adjust.removeSessionCallbackParameter(prefixKey);
        Adjust.removeSessionPartnerParameter(prefixKey);
        logger.verbose("Removing Session Parameter: %s", prefixKey);
    }

    /**
     * Passes the three known statuses through unchanged and maps any other value to ERROR; a null
     * status makes the switch throw NullPointerException.
     */
    private LoadStatus toLoadEventStatus(LoadStatus status) {
        switch (status) {
            case ERROR: return LoadStatus.ERROR;
            case SUCCESS: return LoadStatus.SUCCESS;
            case TIMEOUT: return LoadStatus.TIMEOUT;
        }
        return LoadStatus.ERROR;
    }

    /**
     * Returns the status itself for ERROR and for any status outside the three cases, and null for
     * SUCCESS and TIMEOUT, so successful or timed-out loads carry no error_code.
     */
    private LoadStatus toLoadEventErrorCode(LoadStatus status) {
        switch (status) {
            case ERROR: return status;
            case SUCCESS: return null;
            case TIMEOUT: return null;
        }
        return status;
    }

    /**
     * Adds each entry as both a callback and a partner parameter, prefixing gzc_ unless the key
     * already contains gzc_ anywhere: "level" becomes gzc_level, while "gzc_level" and "my_gzc_x"
     * stay as they are, and an empty key stays empty. Null values become empty strings, a null key
     * throws NullPointerException, and a null map or event adds nothing.
     */
    private void addAttributesFromDictionary(Map<String, Object> map, AdjustEvent event) {
        if (map != null && event != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Object key = entry.getKey();
                String mapKey = key.toString();
                if (!key.toString().isEmpty()) {
                    if(key.toString().lastIndexOf("gzc_")==-1){
                        mapKey = "gzc_" + key;
                    }
                }
                String value = entry.getValue() != null ? entry.getValue().toString() : "";
                event.addCallbackParameter(mapKey, value);
                event.addPartnerParameter(mapKey, value);
            }
        }
    }

    /**
     * Keys go out unchanged except event_counter, which is matched case-insensitively and then
     * prefixed as written, so EVENT_COUNTER becomes gzc_EVENT_COUNTER. Null values are first
     * replaced by "" in the caller's own map through setValue, and entries with a null key are
     * skipped.
     */
    private void addAttributesFromDictionaryNotGzc(Map<String, Object> map, AdjustEvent event){
        if (map != null && event != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String key = entry.getKey();
                if (entry.getValue() == null){
                    entry.setValue("");
                }
                if (key != null && key.equalsIgnoreCase("event_counter")) {
                    String mapKey = "gzc_" + key;
                    event.addCallbackParameter(mapKey, entry.getValue().toString());
                    event.addPartnerParameter(mapKey, entry.getValue().toString());
                }else{
                    if (key != null && entry.getKey() != null) {
                        event.addCallbackParameter(key, entry.getValue().toString());
                        event.addPartnerParameter(key, entry.getValue().toString());
                    }
                }
            }
        }
    }

    /**
     * Returns a new event for the trigger's token, or logs an error and returns null when
     * eventTokens has no token for the trigger or maps it to null. Callers treat null as not
     * tracked.
     */
    private AdjustEvent createEventForTrigger(String trigger) {
        String eventToken = eventTokens.get(trigger);
        if (eventToken == null) {
            logger.error("Adjust event without token won't be tracked. Trigger name: %s", trigger);
            return null;
        }
        return new AdjustEvent(eventToken);
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {
        Adjust.onResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Adjust.onPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    @Override
    public String getName() {
        return "Adjust";
    }

    public String getAppToken() {
        return appToken;
    }

    /**
     * Sets app_tag, app_name and schema_version as gzcs_ session parameters, with schema_version
     * taken from SchemaVersionValue.
     */
    private void trackAppInfo(String appName, String appTag) {
        trackSessionParameters("app_tag", appTag);
        if(appName.isEmpty()){
            trackRemoveKeySession("app_name");
        }else{
            trackSessionParameters("app_name", appName);
        }
        trackSessionParameters("schema_version",SchemaVersionValue.INSTANCE.getSchemaVersion());
    }

    /**
     * Used when no app name is given: drops gzcs_app_name, leaves app_tag untouched and still sets
     * schema_version.
     */
    private void removeTrackAppInfo() {
        trackRemoveKeySession("app_name");
        trackRemoveKeySession("app_name");
        trackSessionParameters("schema_version",SchemaVersionValue.INSTANCE.getSchemaVersion());
    }

    /**
     * Only non-empty remote-config values are added, and no session parameter call is made when
     * both are missing.
     */
    private void trackABTest() {
        AppEngine engine = AppEngine.instance();
        Map<String,Object> parans = new HashMap<>();
        String experimentName = engine.getStringRemoteConfig("experiment_name");
        if (experimentName != null && !experimentName.isEmpty()) {
            parans.put("experiment_name", experimentName);
        }
        String variantName = engine.getStringRemoteConfig("variant_name");
        if (variantName != null && !variantName.isEmpty()) {
            parans.put("variant_name", variantName);
        }
        if (!parans.isEmpty()) {
            trackSessionParameters(parans);
        }
    }
}
