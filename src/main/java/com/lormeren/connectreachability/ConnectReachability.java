/*
 * Answers whether the device has an active network, and whether it is mobile or another type,
 * through one process-wide instance. createInstance(Context) must run first: it registers a Logger
 * under the helper's library name and version and then builds the instance, and instance() throws
 * until that has happened. Only the application context is kept, so the static instance does not
 * hold on to an Activity.
 */
package com.lormeren.connectreachability;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lormeren.connectreachability.helper.ConnectReachabilityInformationHelper;
import com.lormeren.logger.Logger;

public class ConnectReachability {
  public final static int NO_NETWORK = -1;
  public final static int MOBILE_NETWORK = 1;
  public final static int WIFI_NETWORK = 2;

  private static ConnectReachability instance;

	private Context appCtx;
	private Logger logger;
	private ConnectivityManager manager;

  public static void createInstance(Context context) {
    if (ConnectReachability.instance == null) {
      ConnectReachabilityInformationHelper helper = ConnectReachabilityInformationHelper.instance();
      Logger.create(context, helper.getLibName(), helper.getLibVersion());
      ConnectReachability.instance = new ConnectReachability(context);
    }
  }

  public static ConnectReachability instance() {
    if (ConnectReachability.instance == null) {
      throw new RuntimeException("You MUST call createInstance(Context) before using this API.");
    }

    return ConnectReachability.instance;
  }

	ConnectReachability(Context context) {
		appCtx = context.getApplicationContext();
    this.logger = Logger.getLogger(ConnectReachabilityInformationHelper.instance().getLibName());
    manager = (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public boolean isConnected() {
    NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
		// A network that is still connecting counts as connected; no active network counts as not
		// connected.
		boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    logger.debug(String.format("(%s) is connected: " + isConnected, this.getClass().getName()));

		return isConnected;
	}

  public int getConnectionType() {
    ConnectivityManager connManager = (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

    boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    // Any connected network type other than TYPE_MOBILE, not only Wi-Fi, is reported as
    // WIFI_NETWORK.
    return isConnected ? ((activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) ? MOBILE_NETWORK : WIFI_NETWORK) : NO_NETWORK;
  }

}
