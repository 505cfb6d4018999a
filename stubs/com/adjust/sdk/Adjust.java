// Stand-in for the Adjust SDK (com.adjust.sdk, not served), only the members the mobile tracker calls: there is no
// attribution server here; it keeps the config it is given and whether it is resumed.
package com.adjust.sdk;

public class Adjust {

    public static AdjustConfig config;
    public static boolean resumed;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }
}
