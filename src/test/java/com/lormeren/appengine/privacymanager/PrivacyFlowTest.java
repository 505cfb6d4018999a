/*
 * Runs the engine's privacy flow end to end against a MockWebServer that answers the regulation,
 * consent, consent page, remote config and other requests. The dispatcher logs every request as
 * method, path and body in received, and sent and lastSent search that log. Because the log spans
 * all tests, each test counts consent posts against a baseline taken before it acts. Tests set
 * regulationType and storedConsent before initializing AppEngine, since the regulation answer is
 * rebuilt from them on each request. step advances the Robolectric main looper and then sleeps, so
 * waitFor and waitForStartedActivity let both main-thread tasks and background network calls
 * progress until their condition holds or 200 steps pass.
 */
package com.lormeren.appengine.privacymanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.R;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.privacymanager.activity.InitialConsentActivity;
import com.lormeren.appengine.privacymanager.activity.PrivacyCenterActivity;
import com.lormeren.appengine.privacymanager.activity.PrivacyCenterGdprActivity;
import com.lormeren.appengine.privacymanager.filemanager.PrivacyCacheManager;
import com.lormeren.appengine.privacymanager.jsonmodel.Permission;
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderType;
import com.lormeren.appengine.utils.CacheWebView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The privacy flow against a stand-in of the regulation and attributes services on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyFlowTest {

    /**
     * Matched as a prefix, so any request below this path gets the regulation answer.
     */
    private static final String REGULATION = "/galrelio-client-service/mobile/regulation/v3/sueca/";
    /**
     * Matched exactly, and the body posted here becomes storedConsent.
     */
    private static final String CONSENT = "/galrelio-client-service/mobile/regulation/v4/sueca/consent";
    /**
     * This is the consent the page bridge hands over: analytics at consent level 1 with its one
     * network not consented, which reads back as Permission.OFF; replacing false with true turns
     * it ON.
     */
    private static final String CONSENT_FROM_PAGE = "{\"permissions\":[{\"type\":\"analytics\",\"iab\":{\"consentString\":\"\"},"
            + "\"networks\":[{\"name\":\"Adjust\",\"consented\":false}]}],\"consentLevel\":1,\"consentScreen\":\"initial-consent\"}";

    /**
     * Static, so one server, port and log serve every test in the class; it is started once in
     * startServer and shut down in stopServer.
     */
    private static final MockWebServer server = new MockWebServer();
    /**
     * Written on the server's dispatcher thread and read on the test thread, hence a copy-on-write
     * list.
     */
    private static final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the dispatcher thread reads it for each regulation answer after the test
     * thread has set it.
     */
    private static volatile String regulationType;
    /** The last consent sent, which the service answers with (and asks for no consent) from then on. */
    private static volatile String storedConsent;
    /** A linked file of the consent page that is not text. */
    private static final byte[] LOGO = {(byte) 0x89, 'P', 'N', 'G', (byte) 0xff, 0, (byte) 0xc3, '\n'};

    @BeforeClass
    public static void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // readUtf8 consumes the body buffer, so the body is read once and reused both for
                // the log and as the stored consent.
                String body = request.getBody().readUtf8();
                // Entries look like "POST /path body", the shape that sent and lastSent match
                // against.
                received.add(request.getMethod() + " " + path + " " + body);
                if (path.equals(CONSENT)) {
                    // Once a consent is stored, later regulation answers carry it and set
                    // askForConsent to false; the later launch in the first test relies on this.
                    storedConsent = body;
                    return new MockResponse();
                } else if (path.startsWith(REGULATION)) {
                    // Built per request from the current fields: while storedConsent is null,
                    // askForConsent is true and consentResponse is null. The package URL points
                    // back at this server's /consent-page, and offlineBehavior sets analytics,
                    // push and crash OFF and monetization ON.
                    return new MockResponse().setBody("{\"countryRegulation\":{\"consentRequired\":true,"
                            + "\"askForConsent\":" + (storedConsent == null) + ",\"consentResponse\":" + storedConsent + ","
                            + "\"regulationType\":\"" + regulationType + "\",\"privacyCenterEnabled\":true,\"configId\":7,"
                            + "\"packageLoadingTimeout\":5000,\"offlineBehavior\":{\"analytics\":\"OFF\",\"push\":\"OFF\",\"crash\":\"OFF\",\"monetization\":\"ON\"},"
                            + "\"package\":{\"id\":3,\"revision\":1,\"url\":\"" + server.url("/consent-page") + "\"}}}");
                } else if (path.startsWith("/consent-page")) {
                    // The header names logo.png; the first test expects that file, served from
                    // /logo.png, to be cached beside the page.
                    return new MockResponse().setBody("<html><body>consent</body></html>")
                            .setHeader("Content-Disposition", "inline; filename=\"logo.png\"");
                } else if (path.equals("/logo.png")) {
                    // The bytes are written through a Buffer so the binary content comes back
                    // unchanged for the byte-for-byte check.
                    return new MockResponse().setBody(new Buffer().write(LOGO));
                } else if (path.startsWith("/galrelio-client-service/mobile/config/REMOTE_CONFIG/v1/sueca")) {
                    // A single remote config key, keep_alive_interval with value 30, which the
                    // first test reads back as KEEP_ALIVE_INTERVAL.
                    return new MockResponse().setBody("{\"callStatus\":{\"status\":\"SUCCESS_WITH_CONTENT\"},"
                            + "\"data\":[{\"key\":\"keep_alive_interval\",\"value\":\"30\"}]}");
                } else if (request.getMethod().equals("POST")) {
                    return new MockResponse();
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Points the engine at this server with the trailing slash removed, so the request paths
        // above append directly.
        System.setProperty("appengine.server.host", server.url("").toString().replaceAll("/$", ""));
    }

    /**
     * Makes the current AppEngine's remote attributes the only observer of both load events, so a
     * load finishing in this test updates this instance.
     */
    @Before
    public void onlyThisLaunchObservesTheAttributeLoads() {
        // The dispatcher outlives the tests run before in this JVM: their AppEngines still wait for a load
        for (String type : new String[] {"RemoteAttributesEvent_LoadSuccess", "RemoteAttributesEvent_LoadFailure"}) {
            EventDispatcher.getInstance().removeObservers(type);
            EventDispatcher.getInstance().addObserver(type, AppEngine.instance().getRemoteAttributes());
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void firstLaunchAsksForConsentThroughThePageAndALaterLaunchUsesTheCache() throws Exception {
        // LGPD takes the web consent page path, and a null storedConsent makes the service ask for
        // consent.
        regulationType = "LGPD";
        storedConsent = null;
        // The baseline is needed because received still holds posts from earlier tests.
        int before = sent("POST " + CONSENT);
        // A resumed activity from which the engine starts the consent screen;
        // waitForStartedActivity polls it for that intent.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppEngine.instance().initialize();

        Intent consentScreen = waitForStartedActivity(activity);
        assertEquals(InitialConsentActivity.class.getName(), consentScreen.getComponent().getClassName());
        // the page is cached where its getter says, beside its linked files, kept byte for byte
        File cachedPage = new File(CacheWebView.INSTANCE.getWebViewCaching());
        assertTrue(cachedPage.exists());
        assertArrayEquals(LOGO, Files.readAllBytes(new File(cachedPage.getParentFile(), "logo.png").toPath()));
        InitialConsentActivity screen = Robolectric.buildActivity(InitialConsentActivity.class, consentScreen).setup().get();
        WebView page = screen.findViewById(R.id.PrivacyWebView);
        // The page is loaded from the package URL, with the screen name and platform added as
        // query parameters.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.url("/consent-page") + "?page=initial-consent&platform=ANDROID"));

        // the page's "Android" bridge
        ((InitialConsentActivity.WebAppInterface) shadowOf(page).getJavascriptInterface("Android")).sendRegulationConsent(CONSENT_FROM_PAGE);

        // Waits for full initialization and exactly one new consent post. The checks below then
        // read the result: the unconsented network is OFF, consent level is 1, and the remote
        // value is 30.
        waitFor(() -> AppEngine.instance().getInitStatus() == AppEngine.InitializationStatus.INITIALIZED && sent("POST " + CONSENT) == before + 1);
        assertEquals(Permission.OFF, PrivacyManager.INSTANCE.getPermission(ProviderType.ANALYTICS, "Adjust"));
        assertEquals(Integer.valueOf(1), PrivacyCacheManager.INSTANCE.getConsent().getConsentLevel());
        assertEquals(Integer.valueOf(30), AppEngine.instance().getRemoteAttributes().getIntValue("KEEP_ALIVE_INTERVAL"));

        // a later launch (the Application starts again): the service knows the consent, the cached
        // configuration carries the flow
        RuntimeEnvironment.getApplication().onCreate();
        // storedConsent is now set, so the regulation answer no longer asks for consent.
        Activity later = Robolectric.buildActivity(Activity.class).setup().get();
        AppEngine.instance().initialize();
        waitFor(() -> AppEngine.instance().getInitStatus() == AppEngine.InitializationStatus.INITIALIZED);
        // No consent screen is started on the later launch.
        assertNull(shadowOf(later).getNextStartedActivity());
        // No second consent post is made either.
        assertEquals(before + 1, sent("POST " + CONSENT));
    }

    @Test
    public void gdprAsksThroughTheUmpFormAndSendsTheConsent() {
        regulationType = "GDPR";
        storedConsent = null;
        // Sets the consent status the UMP library reports to REQUIRED before initialization; after
        // the flow it must read OBTAINED.
        UserMessagingPlatform.setConsentStatus(ConsentInformation.ConsentStatus.REQUIRED, true);
        Robolectric.buildActivity(Activity.class).setup();
        int before = sent("POST " + CONSENT);
        AppEngine.instance().initialize();

        waitFor(() -> AppEngine.instance().getInitStatus() == AppEngine.InitializationStatus.INITIALIZED);
        // The consent post is awaited as its own condition, after initialization is done.
        waitFor(() -> sent("POST " + CONSENT) == before + 1);
        assertTrue(lastSent("POST " + CONSENT).contains("\"regulationType\":\"GDPR\""));
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED,
                UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication()).getConsentStatus());

        // the privacy center of a GDPR user: the UMP form over PrivacyCenterGdprActivity, which closes with it
        EventDispatcher.getInstance().postEvent("PrivacyEvent_ShowPrivacyCenter", this);
        Intent centerIntent = waitForStartedActivity(AppEngine.instance().getCurrentActivity());
        assertEquals(PrivacyCenterGdprActivity.class.getName(), centerIntent.getComponent().getClassName());
        PrivacyCenterGdprActivity center = Robolectric.buildActivity(PrivacyCenterGdprActivity.class, centerIntent).setup().get();
        // The center must finish and post its consent again, which makes two posts since the
        // baseline.
        waitFor(() -> center.isFinishing() && sent("POST " + CONSENT) == before + 2);
    }

    @Test
    public void privacyCenterBridgeSendsTheNewConsentAndTheDataRequests() {
        regulationType = "LGPD";
        storedConsent = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppEngine.instance().initialize();
        Intent consentScreen = waitForStartedActivity(activity);
        InitialConsentActivity screen = Robolectric.buildActivity(InitialConsentActivity.class, consentScreen).setup().get();
        ((InitialConsentActivity.WebAppInterface) shadowOf((WebView) screen.findViewById(R.id.PrivacyWebView))
                .getJavascriptInterface("Android")).sendRegulationConsent(CONSENT_FROM_PAGE);
        waitFor(() -> AppEngine.instance().getInitStatus() == AppEngine.InitializationStatus.INITIALIZED);

        // Collects consent-change events so the test can check that the bridge call fires exactly
        // one.
        final List<String> events = new CopyOnWriteArrayList<>();
        EventDispatcher.getInstance().addObserver("PrivacyEvent_ConsentChanged", event -> events.add(event.getType()));
        EventDispatcher.getInstance().postEvent("PrivacyEvent_ShowPrivacyCenter", this);
        Intent centerIntent = waitForStartedActivity(AppEngine.instance().getCurrentActivity());
        assertEquals(PrivacyCenterActivity.class.getName(), centerIntent.getComponent().getClassName());
        // The center receives the current consent as JSON in the consentJson extra.
        assertNotNull(centerIntent.getStringExtra("consentJson"));
        PrivacyCenterActivity center = Robolectric.buildActivity(PrivacyCenterActivity.class, centerIntent).setup().get();
        WebView page = center.findViewById(R.id.PrivacyWebView);
        PrivacyCenterActivity.WebAppInterface bridge = (PrivacyCenterActivity.WebAppInterface) shadowOf(page).getJavascriptInterface("Android");

        // A new baseline that excludes the post made by the initial consent screen.
        int consents = sent("POST " + CONSENT);
        // Setting consented to true should switch the network to Permission.ON.
        bridge.sendRegulationConsent(CONSENT_FROM_PAGE.replace("\"consented\":false", "\"consented\":true"));
        bridge.deleteUserData("{\"name\":\"Ana\",\"email\":\"ana@example.com\"}");
        // The page learns the request's result through a loaded URL that names deleteUserData.
        waitFor(() -> sent("POST " + CONSENT) == consents + 1 && sent("/requestData") == 1
                && shadowOf(page).getLastLoadedUrl().contains("deleteUserData"));

        assertEquals(1, events.size());
        assertEquals(Permission.ON, PrivacyManager.INSTANCE.getPermission(ProviderType.ANALYTICS, "Adjust"));
        assertTrue(lastSent("/requestData").contains("\"regulationRequest\":\"DELETE\""));

        // a request that can't be sent is reported to the page as failed
        bridge.deleteUserData("{\"name\":\"Ana\",\"email\":\"\"}");
        // Waits until the callback URL loaded into the page carries success false.
        waitFor(() -> shadowOf(page).getLastLoadedUrl().contains("\"success\":false"));
    }

    @Test
    public void aConsentPageThatNeverLoadsLeavesTheOfflinePermissionsWhichTakeOverridesAndReachThePrivacyCenter() {
        regulationType = "LGPD";
        storedConsent = null;
        // setDefault is JVM-wide, so the old locale is restored in finally to keep it from leaking
        // into later tests.
        Locale locale = Locale.getDefault();
        // Under Turkish casing rules the letter i changes case differently, so this checks that
        // permission lookups do not depend on the default locale.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            AppEngine.instance().initialize();
            // The consent screen is built, but its page never sends a consent back.
            Robolectric.buildActivity(InitialConsentActivity.class, waitForStartedActivity(activity)).setup();
            // Moves main-looper time forward 6 s, past the 5000 ms packageLoadingTimeout, so the
            // flow falls back to offlineBehavior.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            waitFor(() -> AppEngine.instance().getInitStatus() == AppEngine.InitializationStatus.INITIALIZED);
            // crash is OFF in offlineBehavior, so the crash provider reads OFF.
            assertEquals(Permission.OFF, PrivacyManager.INSTANCE.getPermission(ProviderType.CRASH, "Crashlytics"));

            // an override of a type-wide answer replaces it
            PrivacyManager.INSTANCE.overridePermission(ProviderType.CRASH, Permission.OFF, Permission.ON, PermissionSource.OVERRIDE_CONFIG);
            // The override now answers ON for the whole CRASH type.
            assertEquals(Permission.ON, PrivacyManager.INSTANCE.getPermission(ProviderType.CRASH, "Crashlytics"));

            EventDispatcher.getInstance().postEvent("PrivacyEvent_ShowPrivacyCenter", this);
            Intent centerIntent = waitForStartedActivity(AppEngine.instance().getCurrentActivity());
            String consentJson = centerIntent.getStringExtra("consentJson");
            // The consent JSON must carry the offline answers by type; passing it as the message
            // shows it if the check fails.
            assertTrue(consentJson, consentJson.contains("\"analytics\":\"OFF\"") && consentJson.contains("\"monetization\":\"ON\""));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Counts entries that contain prefix anywhere, so a bare path such as "/requestData" also
     * matches.
     */
    private static int sent(String prefix) {
        int n = 0;
        for (String request : received) {
            if (request.startsWith(prefix) || request.contains(prefix)) n++;
        }
        return n;
    }

    /**
     * Returns the latest matching entry, or null when no entry matches.
     */
    private static String lastSent(String prefix) {
        String last = null;
        for (String request : received) {
            if (request.startsWith(prefix) || request.contains(prefix)) last = request;
        }
        return last;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each started activity is handed out
     * once. The method steps between polls and fails after 200 tries.
     */
    private static Intent waitForStartedActivity(Activity activity) {
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            step();
        }
        throw new AssertionError("no activity started");
    }

    /**
     * Steps until the condition holds or 200 steps pass, then asserts it, so a timeout fails on
     * the final evaluation.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            step();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Both halves are needed: idleFor runs main-looper tasks due within 50 ms of virtual time,
     * while the real sleep gives the server and background threads time to progress.
     */
    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the interruption isn't lost.
            Thread.currentThread().interrupt();
        }
    }
}
