/*
 * Tests that the custom events singleton forwards game events to AdWords remarketing, the Facebook
 * app events logger and the mobile app tracker, whose static recorders the tests read. Each test
 * starts with both singletons reset and the recorders empty, so it sees only its own calls.
 */
package com.lormeren.customevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.lormeren.Singletons;
import com.lormeren.connectreachability.ConnectReachability;
import com.mobileapptracker.MobileAppTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CustomEventsTest {

    @Before
    public void setUp() throws Exception {
        // CustomEvents and ConnectReachability are both reset so neither keeps an instance from an
        // earlier test's application.
        Singletons.reset(CustomEvents.class, ConnectReachability.class);
        AppEventsLogger.events.clear();
        AdWordsRemarketingReporter.reports.clear();
    }

    @Test
    public void eachNetworkReceivesTheEventsSent() {
        CustomEvents.createInstance(RuntimeEnvironment.getApplication());
        CustomEvents events = CustomEvents.instance();
        events.setupApplication("sueca", "conv-1");
        events.setupMobileAppTracker("adv-1", "key-1");
        // Each end of game raises a running total and reports the new value: 1, then 2.
        events.registerEndOfGame();
        events.registerEndOfGame();
        events.registerClickOfStandardBanner();
        // A custom event reaches AdWords as an extra parameter and Facebook with its parameter
        // map, while counter events reach Facebook by name only.
        events.registerCustomEvent("level", "3");
        events.setExistingUser();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // onResume passes the activity to the tracker as its referral source and counts one
        // session; the earlier setExistingUser has marked the user as existing.
        events.onResume(activity);

        assertEquals(Arrays.asList("conv-1 {application=sueca, total_games_finished=1}",
                "conv-1 {application=sueca, total_games_finished=2}",
                "conv-1 {application=sueca, total_standard_banner_clicks=1}",
                "conv-1 {application=sueca, level=3}"), AdWordsRemarketingReporter.reports);
        assertEquals(Arrays.asList("total_games_finished", "total_games_finished", "total_standard_banner_clicks",
                "level {level=3}"), AppEventsLogger.events);
        MobileAppTracker tracker = MobileAppTracker.last;
        assertEquals("adv-1", tracker.advertiserId);
        assertTrue(tracker.existingUser);
        assertSame(activity, tracker.referralSources);
        assertEquals(1, tracker.sessions);
    }

    @Test
    public void aNewDayIsReportedOnce() {
        // A stored last-open day earlier than today makes onResume report a new day, with
        // total_days_played at 1.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("last_day_app_open_key", 20200101).commit();
        CustomEvents.createInstance(RuntimeEnvironment.getApplication());
        CustomEvents.instance().setupApplication("sueca", "conv-1");
        CustomEvents.instance().onResume(Robolectric.buildActivity(Activity.class).get());

        assertEquals(Arrays.asList("conv-1 {application=sueca, total_days_played=1}"), AdWordsRemarketingReporter.reports);
        assertEquals(Arrays.asList("total_days_played"), AppEventsLogger.events);
    }
}
