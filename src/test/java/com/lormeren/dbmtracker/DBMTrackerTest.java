/*
 * Checks that DBMTracker, after setup and trackAppLaunch, sends an install report and an open
 * report to a local MockWebServer, and then sets dbm_installation_reported in the default shared
 * preferences. The paths are compared as a set, so the order of the two requests is not checked.
 */
package com.lormeren.dbmtracker;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.lormeren.Singletons;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class DBMTrackerTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    @Test
    public void installAndOpenAreReported() throws Exception {
        Singletons.reset(DBMTracker.class);
        // server.url("") ends in a slash, and the regex removes only that final slash, which
        // leaves the scheme, host and port.
        DBMTracker.reportHost = server.url("").toString().replaceAll("/$", "");
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        DBMTracker.createInstance(RuntimeEnvironment.getApplication());
        DBMTracker tracker = DBMTracker.instance();
        tracker.setup("app1", "install1", "open1");
        tracker.trackAppLaunch();

        String muid = tracker.md5("00000000-0000-0000-0000-000000000000");
        HashSet<String> reports = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            // takeRequest gives null if no request comes within 5 seconds, and the call on it then
            // fails the test with a NullPointerException. Everything from ";ord=" to the end is
            // cut off before comparing.
            reports.add(server.takeRequest(5, SECONDS).getPath().replaceAll(";ord=.*", ""));
        }
        assertEquals(new HashSet<>(Arrays.asList(
                "/ddm/activity/src=app1;cat=install1;type=invmedia;dc_muid=" + muid,
                "/ddm/activity/src=app1;cat=open1;type=invmedia;dc_muid=" + muid)), reports);
        // Polls up to 50 times, 100 ms apart (about 5 seconds), and stops as soon as the flag is
        // true.
        for (int i = 0; i < 50 && !installReported(); i++) {
            Thread.sleep(100);
        }
        assertEquals(true, installReported());
    }

    private static boolean installReported() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("dbm_installation_reported", false);
    }
}
