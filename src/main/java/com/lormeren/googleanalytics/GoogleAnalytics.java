/*
 * Wraps the Google Analytics tracker API behind one process-wide object that holds a general
 * tracker and an optional e-commerce tracker. createInstance must run first: it registers a Logger
 * under the library name, then builds the object, whose constructor looks that Logger up. track
 * and eCommerceTrack each create a tracker and set the dispatch period. The send methods then
 * forward screen views, events and prebuilt transaction maps to whichever trackers exist.
 */
package com.lormeren.googleanalytics;

import android.content.Context;

import com.lormeren.googleanalytics.helper.GoogleAnalyticsInformationHelper;
import com.lormeren.logger.Logger;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class to send log events to GoogleAnalytics Library.
 *
 * <pre>
 * {@code
 * // In Application's onCreate() call: GoogleAnalytics.createInstance(this);
 * //
 * // In Activity's onCreate() call:
 * GoogleAnalytics.instance().track(TRACKING_ID, INTERVAL, REPORT_UNCAUGHT_EXCEPTIONS);
 * GoogleAnalytics.instance().eCommerceTrack(E_TRACKING_ID, INTERVAL);
 * //
 * // In Activity's onResume() call:
 * GoogleAnalytics.instance().sendView(SCREEN_NAME);
 * GoogleAnalytics.instance().sendEvent(EVENT_CATEGORY, EVENT_ACTION, EVENT_LABEL);
 * Map<String, String> tInfos = GoogleAnalytics.instance().getTransactionMap(
 *      TRANSACTION_ID, AFFILIATION, REVENUE, TAX, SHIPPING, CURRENCY_CODE);
 * Map<String, String> iInfos = GoogleAnalytics.instance().getTransactionItemMap(
 *      TRANSACTION_ID, ITEM_NAME, ITEM_SKU, CATEGORY, PRICE, QUANTITY, CURRENCY_CODE);
 * GoogleAnalytics.instance().sendEcommerceEvent(tInfos, iInfos);
 * }
 * </pre>
 */

public class GoogleAnalytics
{
    //region Static
    private static GoogleAnalytics instance = null;

    public static void createInstance(Context appContext) {
        // Only the first call does any work, so later calls with another context are ignored and
        // the first context is kept.
        if (instance == null) {
            // Must come before the constructor, because Logger.getLogger throws when no Logger is
            // registered under the library name. The id passes Logger.checkTestCaseIdFormat (TC,
            // then two three-character parts), so the version is logged as a completed test case.
            Logger.create(appContext, GoogleAnalyticsInformationHelper.getLibName(), GoogleAnalyticsInformationHelper.getLibVersion(), "TC_GAN_001");
            instance = new GoogleAnalytics(appContext);
        }
    }

    public static GoogleAnalytics instance() {
        if (instance == null) {
            // Callers get an unchecked exception instead of a null reference when the setup order
            // is skipped.
            throw new RuntimeException("You MUST call createInstance(Context) before using this API.");
        }
        return instance;
    }
    //endregion

    //region Constructors
    GoogleAnalytics(Context appContext) {
        // Keeps the application context, not the caller's context, since it outlives any activity
        // and is handed to the analytics library and the exception reporter.
        appCtx = appContext.getApplicationContext();
        logger = Logger.getLogger(GoogleAnalyticsInformationHelper.getLibName());
    }
    //endregion

    //region Fields
    private Context appCtx;
    /**
     * Taken from the Logger pool that createInstance filled under the same library name.
     */
    private Logger logger;
    /**
     * Stays null until track runs; sendView, sendEvent and the exception hook silently do nothing
     * while it is null.
     */
    private Tracker tracker;
    /**
     * Stays null until eCommerceTrack runs; only sendEcommerceEvent reads it.
     */
    private Tracker ecommerceTracker;
    //endregion

    //region Google Analytics Works
    public void track(String trackingId, int samplingRateInSeconds, boolean uncaughtExceptionReporting) {
        track(trackingId, samplingRateInSeconds, uncaughtExceptionReporting, false);
    }

    public void track(String trackingId, int samplingRateInSeconds, boolean uncaughtExceptionReporting, boolean logEnabled) {
        com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(appCtx);
        // Each call builds a fresh tracker and replaces the previous one.
        tracker = analytics.newTracker(trackingId);
        if(uncaughtExceptionReporting){
            // Runs after the assignment above, so its null check sees the new tracker.
            enableUncaughtExceptionReporting();
        }
        // The period is set on the library-wide analytics object, so whichever of track or
        // eCommerceTrack runs last decides it for both trackers.
        analytics.setLocalDispatchPeriod(samplingRateInSeconds);
        HashMap<String, Object> log = new HashMap<String, Object>();
        log.put("trackingId", trackingId);
        log.put("dispatchInterval", samplingRateInSeconds);
        // Logger.test writes this to the console only in a debug build with logging switched on;
        // otherwise it records an error line.
        logger.test(log, "TC_GAN_002", true);
        if (logEnabled) {
            // 0 is the verbose log level
            analytics.getLogger().setLogLevel(0);
        }
        //enabling Demographics and Interest Reports
        tracker.enableAdvertisingIdCollection(true);
    }

    public void eCommerceTrack(String trackingId, int samplingRateInSeconds) {
        eCommerceTrack(trackingId, samplingRateInSeconds, false);
    }

    public void eCommerceTrack(String trackingId, int samplingRateInSeconds, boolean logEnabled) {
        com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(appCtx);
        // Overwrites any earlier e-commerce tracker; the general tracker is left untouched.
        ecommerceTracker = analytics.newTracker(trackingId);
        analytics.setLocalDispatchPeriod(samplingRateInSeconds);
        HashMap<String, Object> log = new HashMap<String, Object>();
        log.put("trackingId", trackingId);
        log.put("dispatchInterval", samplingRateInSeconds);
        logger.test(log, "TC_GAN_002", true);
        if (logEnabled) {
            // 0 is the verbose log level
            analytics.getLogger().setLogLevel(0);
        }
        ecommerceTracker.enableAdvertisingIdCollection(true);
    }

    private void enableUncaughtExceptionReporting(){
        if (tracker != null) {
            // Besides the library flag, the reporter installed below wraps the existing default
            // handler, so crashes are reported and then still passed on to that handler.
            tracker.enableExceptionReporting(true);
            Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
                    tracker, // Currently used Tracker.
                    Thread.getDefaultUncaughtExceptionHandler(), // Current default uncaught exception handler.
                    appCtx);
            Thread.setDefaultUncaughtExceptionHandler(myHandler);
        }
    }

    public void sendView(String fragmentName) {
        if (tracker != null) {
            // The screen name stays set on the tracker, so later hits from it also carry this
            // name.
            tracker.setScreenName(fragmentName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public void sendEvent(String category, String action, String label, Long value) {
        if (tracker != null) {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label);
            // A null value leaves the event value out of the hit instead of sending zero.
            if (value != null) {
                builder.setValue(value);
            }
            tracker.send(builder.build());
        }
    }

    public void sendEvent(String category, String action, String label) {
        // Sends an event with no value field.
        sendEvent(category, action, label, null);
    }

    public Map<String, String> getTransactionMap(String transactionID, String affiliation, Double revenue, Double tax, Double shipping, String currencyCode){

        // Only builds the parameter map and sends nothing. Every null argument is left out, so an
        // empty map comes back when all of them are null.
        HitBuilders.TransactionBuilder transaction = new HitBuilders.TransactionBuilder();

        if(transactionID != null) {
            transaction.setTransactionId(transactionID);
        }
        if(affiliation != null) {
            transaction.setAffiliation(affiliation);
        }
        if(revenue != null) {
            transaction.setRevenue(revenue);
        }
        if(tax != null) {
            transaction.setTax(tax);
        }
        if(shipping != null) {
            transaction.setShipping(shipping);
        }
        if(currencyCode != null) {
            transaction.setCurrencyCode(currencyCode);
        }
        return transaction.build();
    }

    public Map<String, String> getTransactionItemMap(String transactionID, String name, String sku, String category, Double price, Long quantity, String currencyCode){

        // Same pattern as getTransactionMap, and it is linked to the transaction by the shared
        // transactionID.
        HitBuilders.ItemBuilder transactionItem = new HitBuilders.ItemBuilder();

        if(transactionID != null) {
            transactionItem.setTransactionId(transactionID);
        }
        if(name != null) {
            transactionItem.setName(name);
        }
        if(sku != null) {
            transactionItem.setSku(sku);
        }
        if(category != null) {
            transactionItem.setCategory(category);
        }
        if(price != null) {
            transactionItem.setPrice(price);
        }
        if(quantity != null) {
            transactionItem.setQuantity(quantity);
        }
        if(currencyCode != null) {
            transactionItem.setCurrencyCode(currencyCode);
        }
        return transactionItem.build();
    }

    public void sendEcommerceEvent(Map<String, String> transactionInfo, Map<String, String> transactionItemInfo){
        if (tracker != null) {
            // With both trackers configured, the same two maps go out twice, once through each
            // tracker.
            tracker.send(transactionInfo);
            tracker.send(transactionItemInfo);
        }
        if (ecommerceTracker != null) {
            ecommerceTracker.send(transactionInfo);
            ecommerceTracker.send(transactionItemInfo);
        }
    }
    //endregion
}
