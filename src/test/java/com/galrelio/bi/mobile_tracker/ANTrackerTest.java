/*
 * Runs the tracker against a local MockWebServer that answers first with the remote configuration,
 * then with an upload acknowledgement. The first test checks the configuration request, that a
 * session package is queued in the files directory, that stopping sends it in a framed binary
 * body, and that the queued file is then removed. The second test checks that the install referrer
 * broadcast is split into source and campaign id.
 */
package com.galrelio.bi.mobile_tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galrelio.bi.mobile_tracker.events.CustomEvent;
import com.galrelio.bi.mobile_tracker.proto.PackageProto;
import com.galrelio.bi.mobile_tracker.utils.ApplicationInfo;
import com.galrelio.bi.mobile_tracker.utils.InstallInfoUtil;
import com.galrelio.bi.mobile_tracker.utils.RemoteConfigurationUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ANTrackerTest {

    /**
     * One server for each test instance, shut down after each test.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void sessionPackageIsWrittenSentAndRemoved() throws Exception {
        // Responses are served in the order they are queued: the configuration, then "true" for
        // the upload.
        server.enqueue(new MockResponse().setBody(
                "{\"heartbeat\":120,\"minIntervalToSend\":10,\"sessionTimeout\":1800,\"operationMode\":\"TRACK_AND_SEND\"}"));
        server.enqueue(new MockResponse().setBody("true"));
        server.start();
        // The address is set before the tracker starts, so its requests reach the mock server.
        System.setProperty("mobile_tracker.server", "http://127.0.0.1:" + server.getPort());
        ApplicationInfo.setName("sueca");
        ApplicationInfo.setVersion("1.6.2");
        Application app = RuntimeEnvironment.getApplication();
        File queue = new File(app.getFilesDir(), "mobile_tracker_directory");

        ANTracker.getInstance().start(app);
        RecordedRequest config = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/client-service/mobile/config/MOBILE_TRACKER/v1/sueca?version=1.6.2", config.getPath());
        // Waits until the configuration has switched the tracker to track-and-send and a package
        // file exists in the queue directory.
        await(() -> RemoteConfigurationUtil.getInstance().getOperationMode()
                == RemoteConfigurationUtil.TrackerOpMode.TRACK_AND_SEND && queue.list().length > 0);

        ANTracker.getInstance().logEvent(new CustomEvent("roundWon"));
        // Stopping after the event is logged sends the package; its last two events must be the
        // custom event, then appSuspend.
        ANTracker.getInstance().stop();

        RecordedRequest sent = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/bi-data-broker-service/event/v1", sent.getPath());
        ByteBuffer body = ByteBuffer.wrap(sent.getBody().readByteArray());
        // The body starts with a 4-byte big-endian length equal to the whole body. Next come the
        // producer and the schema, each as a one-byte length followed by its bytes. The rest of
        // the body is the protobuf Package.
        assertEquals(body.limit(), body.getInt());
        byte[] producer = new byte[body.get()];
        body.get(producer);
        assertEquals("mobileapp", new String(producer));
        byte[] schema = new byte[body.get()];
        body.get(schema);
        assertEquals("mobileapp.20150831", new String(schema));
        // parseFrom reads from the buffer's current position to its limit, which is the rest of
        // the body after the header.
        PackageProto.Package pkg = PackageProto.Package.parseFrom(body);
        assertEquals("sueca", pkg.getPayload().getContext().getApplication().getName());
        assertEquals("roundWon", pkg.getPayload().getEvent(pkg.getPayload().getEventCount() - 2).getName());
        assertEquals("appSuspend", pkg.getPayload().getEvent(pkg.getPayload().getEventCount() - 1).getName());

        // Once the server has acknowledged the upload, the queued file must be gone.
        await(() -> queue.list().length == 0);
    }

    @Test
    public void installReferrerBroadcastSavesTheSource() {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast goes only to the app's package, and idling the looper delivers it to the
        // receiver.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "source=ads&campaignid=42"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ads", InstallInfoUtil.getSource());
        assertEquals("42", InstallInfoUtil.getCampaignId());
    }

    /**
     * Polls up to 100 times, with a 50 ms real sleep and a looper idle each time, about five
     * seconds in all. The tracker works on other threads, while main-looper callbacks only run
     * when idled. The final assert fails if the condition never held.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
