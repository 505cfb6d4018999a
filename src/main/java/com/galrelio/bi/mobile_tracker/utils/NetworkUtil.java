/*
 * Reports whether the device has an active network and labels its kind as wifi, wimax, a mobile
 * generation or unknown, using Android's ConnectivityManager. connectionAvailabilityAndType checks
 * connectivity first and only then asks for the type, which is the order connectionType relies on.
 */
package com.galrelio.bi.mobile_tracker.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * Display labels; connectionType lowercases its result, but NOCONNECTION is returned exactly
     * as written.
     */
    private static final String UNKNOWN = "Unknown";
    private static final String NOCONNECTION = "No connection";
    private static final String WIFI = "Wifi";
    private static final String MOBILE2G = "2G";
    private static final String MOBILE3G = "3G";
    private static final String MOBILE4G = "4G";
    private static final String WIMAX = "Wimax";


    /**
     * Returns "No connection" with its capitals, or a lowercase label such as "wifi" or "3g".
     */
    public static String connectionAvailabilityAndType(Context context){
        if(!NetworkUtil.isConnected(context)){
            return NOCONNECTION;
        } else {
            return connectionType(context);
        }
    }

    public static String connectionType(Context context){
        String connectivity;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no null check here: with no active network this dereference fails, so callers
        // check isConnected first.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        switch (activeNetwork.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                connectivity = WIFI;
                break;
            case ConnectivityManager.TYPE_MOBILE:
                // Mobile networks are refined by their subtype code instead of being labelled by
                // type alone.
                connectivity = getMobileTypeConnection(activeNetwork.getSubtype());
                break;
            case ConnectivityManager.TYPE_WIMAX:
                connectivity = WIMAX;
                break;
            default:
                connectivity = UNKNOWN;
        }

        return connectivity.toLowerCase();
    }

    /**
     * Groups numeric subtype codes into "2G", "3G" or "4G" by the fixed lists below; any code not
     * listed, including 0, yields "Unknown".
     */
    private static String getMobileTypeConnection(int networkType){
        String s;

        switch (networkType) {
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
                s = MOBILE2G;
                break;
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
                s = MOBILE3G;
                break;
            case 13:
                s = MOBILE4G;
                break;
            default:
                s = UNKNOWN;
        }

        return s;
    }

    public static boolean isConnected(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // A network that is still connecting counts as connected.
        return ((activeNetwork != null) && activeNetwork.isConnectedOrConnecting());
    }

}
