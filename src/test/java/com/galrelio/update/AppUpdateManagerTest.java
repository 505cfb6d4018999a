/*
 * Checks the app version lookup against a MockWebServer whose base URL replaces the static service
 * host before each test. With a content answer, the single-player version is reported as outdated
 * and required. With a no-content answer, the manager falls back to the answer saved in the
 * default preferences.
 */
package com.galrelio.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // server.url("") ends with '/', which is stripped so the host and the request path do not
        // join into a double slash.
        AppVersionRequest.versionServiceHost = server.url("").toString().replaceAll("/$", "");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void checkReadsTheVersionAnswer() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"callStatus\":{\"status\":\"SUCCESS_WITH_CONTENT\"},"
                + "\"currentSingleplayerVersion\":\"70\",\"currentSingleplayerVersionRequired\":true}"));

        // The check returns before the answer is handled, so the test polls the result below.
        AppUpdateManager.INSTANCE.checkLatestVersion(context);

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/version-service/mobile/config/MOBILE_VERSIONING/v1/SUECA_RIVA_ANDROID?version=1.5.3",
                request.getPath());
        // Polls up to 100 times, 100 ms apart, until the app is no longer reported as the latest
        // single-player version.
        for (int i = 0; i < 100 && AppUpdateManager.INSTANCE.isLatestSPVersion(context); i++) Thread.sleep(100);
        assertFalse(AppUpdateManager.INSTANCE.isLatestSPVersion(context));
        // The required flag comes from the answer's currentSingleplayerVersionRequired field.
        assertTrue(AppUpdateManager.INSTANCE.isSPUpdateObrigatory());
    }

    @Test
    public void answerWithoutContentFallsBackToTheSavedVersion() throws Exception {
        // A saved answer is stored under latestAppVersionKey; since the server sends no content,
        // the multiplayer check must use this saved version.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("latestAppVersionKey", "{\"currentMultiplayerVersion\":\"71\"}").commit();
        server.enqueue(new MockResponse().setBody("{\"callStatus\":{\"status\":\"SUCCESS_NO_CONTENT\"}}"));

        AppUpdateManager.INSTANCE.checkLatestVersion(context);

        for (int i = 0; i < 100 && AppUpdateManager.INSTANCE.isLatestMPVersion(context); i++) Thread.sleep(100);
        assertFalse(AppUpdateManager.INSTANCE.isLatestMPVersion(context));
    }
}
