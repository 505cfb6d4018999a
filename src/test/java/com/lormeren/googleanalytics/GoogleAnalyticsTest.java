/*
 * Drives the app's GoogleAnalytics wrapper, then inspects the Tracker objects held by the
 * com.google.android.gms GoogleAnalytics class through their trackers, trackingId and hits fields.
 * track creates the main tracker, which gets the screen view and the event. eCommerceTrack creates
 * the second tracker, which gets the transaction and then the item.
 */
package com.lormeren.googleanalytics;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.analytics.Tracker;
import com.lormeren.Singletons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsTest {

    @Test
    public void viewsEventsAndPurchasesReachTheTrackers() throws Exception {
        Singletons.reset(GoogleAnalytics.class);
        GoogleAnalytics.createInstance(RuntimeEnvironment.getApplication());
        GoogleAnalytics analytics = GoogleAnalytics.instance();
        analytics.track("UA-1", 30, false);
        analytics.eCommerceTrack("UA-2", 60);
        analytics.sendView("MainActivity");
        analytics.sendEvent("Banners", "banner-1", "Click");
        analytics.sendEcommerceEvent(analytics.getTransactionMap("T1", "store", 0.99, null, null, "EUR"),
                analytics.getTransactionItemMap("T1", "Remove ads", "remove_ads", null, 0.99, 1L, "EUR"));

        List<Tracker> trackers = com.google.android.gms.analytics.GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).trackers;
        // Main is the second-to-last tracker and ecommerce the last, matching the order of the
        // track and eCommerceTrack calls; counting from the end skips any tracker created earlier.
        Tracker main = trackers.get(trackers.size() - 2);
        Tracker ecommerce = trackers.get(trackers.size() - 1);
        assertEquals("UA-1", main.trackingId);
        assertEquals(4, main.hits.size());
        assertEquals("MainActivity", main.hits.get(0).get("screenName"));
        Map<String, String> event = main.hits.get(1);
        // Joining the three fields lets one assertion show all of them when it fails.
        assertEquals("Banners banner-1 Click", event.get("category") + " " + event.get("action") + " " + event.get("label"));
        assertEquals("UA-2", ecommerce.trackingId);
        assertEquals("0.99", ecommerce.hits.get(0).get("revenue"));
        assertEquals("remove_ads", ecommerce.hits.get(1).get("sku"));
    }
}
