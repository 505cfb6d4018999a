/*
 * Checks that the reachability singleton reports the type of the active network, changing the
 * active network through the Robolectric shadow of the system's ConnectivityManager between calls.
 */
package com.lormeren.connectreachability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lormeren.Singletons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectReachabilityTest {

    @Test
    public void reportsTheConnectionType() throws Exception {
        // Reset so createInstance builds a new instance bound to this test's application.
        Singletons.reset(ConnectReachability.class);
        ConnectReachability.createInstance(RuntimeEnvironment.getApplication());
        ConnectReachability reachability = ConnectReachability.instance();
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));

        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        // Each change is seen on the next call, so the type is read at call time rather than kept
        // from creation.
        assertEquals(ConnectReachability.WIFI_NETWORK, reachability.getConnectionType());
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        assertEquals(ConnectReachability.MOBILE_NETWORK, reachability.getConnectionType());
        // With no active network the type is NO_NETWORK and isConnected is false.
        connectivity.setActiveNetworkInfo(null);
        assertEquals(ConnectReachability.NO_NETWORK, reachability.getConnectionType());
        assertFalse(reachability.isConnected());
    }

    /**
     * A connected, available network of the given type with subtype 0.
     */
    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }
}
