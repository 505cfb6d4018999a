/*
 * Takes a one-time snapshot of device, location, install-attribution and date details when
 * constructed. Getters expose the snapshot, and PackageBuilder copies it into the package context.
 * Nothing is refreshed afterwards, so a new instance is needed to pick up changed connectivity,
 * locale or time. The print methods only format the same fields as text.
 */
package com.galrelio.bi.mobile_tracker.packageInfo;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.galrelio.bi.mobile_tracker.utils.DateUtil;
import com.galrelio.bi.mobile_tracker.utils.InstallInfoUtil;
import com.galrelio.bi.mobile_tracker.utils.NetworkUtil;
import com.galrelio.bi.mobile_tracker.utils.PersistentConfigUtil;

import java.util.Locale;

/**
 * <h1>Package Context</h1>
 * Contains current device context information
 */
public class PackageContext {

    /**
     * UNKNOWN is the starting value of the acquisition fields only; the other fields start empty,
     * and the constructor overwrites every field.
     */
    private static String UNKNOWN = "unknown";

    // device info
    private String advertisingId = "";
    private String model = "";
    private String type = "";
    private String screenSize = "";
    private String os = "";
    private String osVersion = "";
    private String connectivity = "";

    // location
    private String countryCode = "";
    private String locale = "";

    // acquisition
    private String installTime = UNKNOWN;
    private String installTimestamp = UNKNOWN;
    private String referrerString = UNKNOWN;
    private String source = UNKNOWN;
    private String campaignId = UNKNOWN;

    // date
    private String lastUpdateTimestamp = "";
    private String lastUpdate = "";
    private String deviceTimezone = "";

    /**
     * The four gatherers run once, in this order, and only the first two need the Android Context.
     * An exception in any of them propagates out of the constructor, so no instance is created.
     */
    public PackageContext(Context context) {
        getDeviceInfo(context);
        getLocationInfo(context);
        getAcquisitionInfo();
        getDateInfo();
    }

    /**
     * <h1>getDeviceInfo</h1>
     * Gets device information data
     *
     * @param context User Context
     */
    private void getDeviceInfo(Context context) {

        advertisingId = PersistentConfigUtil.getAdvertisingID();
        model = android.os.Build.MODEL;
        os = "android";
        osVersion = Build.VERSION.RELEASE;

        // Screen size is the default display's width and height in pixels joined with an "x", e.g.
        // 1080 and 1920 give "1080x1920".
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        screenSize = width + "x" + height;

        connectivity = NetworkUtil.connectionAvailabilityAndType(context);

        // The size bits of screenLayout are masked out and compared with LARGE, so large and
        // extra-large layouts count as tablet and every smaller or undefined size as phone.
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            type = "tablet";
        } else {
            type = "phone";
        }

    }

    /**
     * <h1>getLocationInfo</h1>
     * Gets location information data
     *
     * @param context User Context
     */
    private void getLocationInfo(Context context) {
        Locale deviceLocale = context.getResources().getConfiguration().locale;

        countryCode = "";
        context.getApplicationContext();
        // The country comes from the mobile network's ISO code, not from the locale. When there is
        // no telephony service or the code is empty, "ZZ" is used instead.
        TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (teleMgr != null) {
            countryCode = teleMgr.getNetworkCountryIso().toString();
        }

        if (countryCode.equals("")) {
            countryCode = "ZZ";
        }

        // locale is the Locale's toString form, such as language and country joined by an
        // underscore, e.g. en_US.
        locale = deviceLocale.toString();
    }

    /**
     * <h1>getAcquisitionInfo</h1>
     * Gets acquisition information data
     */
    private void getAcquisitionInfo() {

        // These overwrite the "unknown" defaults with whatever InstallInfoUtil returns.
        installTime = InstallInfoUtil.getInstallTime();
        installTimestamp = InstallInfoUtil.getInstallTimestamp();
        referrerString = InstallInfoUtil.getReferrerString();
        source = InstallInfoUtil.getSource();
        campaignId = InstallInfoUtil.getCampaignId();

    }

    /**
     * <h1>getDateInfo</h1>
     * Gets date information data
     */
    private void getDateInfo() {

        // deviceTimezone is "GMT" followed by DateUtil's timezone text; lastUpdate is the current
        // date and time, formatted by DateUtil for the device timezone.
        deviceTimezone = "GMT" + DateUtil.getTimezone();
        lastUpdate = DateUtil.getCurrentDateAndTime(DateUtil.getDeviceTimezone());

        // Whole epoch seconds as text, taken at construction, e.g. 12345678 ms gives "12345".
        long tsLong = System.currentTimeMillis() / 1000;
        lastUpdateTimestamp = tsLong + "";
    }

    // getters
    public String getAdvertisingId() { return advertisingId; }
    /**
     * The getters return the construction-time snapshot unchanged; PackageBuilder's update methods
     * read them one section at a time.
     */
    public String getModel() {
        return model;
    }
    public String getType() {
        return type;
    }
    public String getScreenSize() {
        return screenSize;
    }
    public String getOs() {
        return os;
    }
    public String getOsVersion() {
        return osVersion;
    }
    public String getConnectivity() {
        return connectivity;
    }
    public String getCountryCode() {
        return countryCode;
    }
    public String getLocale() {
        return locale;
    }
    public String getInstallTime() {
        return installTime;
    }
    public String getInstallTimestamp() {
        return installTimestamp;
    }
    public String getReferrerString() {
        return referrerString;
    }
    public String getSource() {
        return source;
    }
    public String getCampaignId() {
        return campaignId;
    }
    public String getLastUpdateTime() {
        return lastUpdate;
    }
    public String getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }
    public String getDeviceTimezone() {
        return deviceTimezone;
    }

    /**
     * Debug text only: joins the four section strings with newlines, separate from what goes into
     * the proto.
     */
    public String printPackageContext(){
        return "PackageContext{" + "\n" +
                printDeviceInfo() + "\n" +
                printLocationInfo() + "\n" +
                printAcquisitionInfo() + "\n" +
                printDateInfo() +"\n" +
                '}';
    }

    public  String printDeviceInfo(){
        return "DeviceInfo{" +
                "advertisingId=" + advertisingId +
                ", model=" + model +
                ", type=" + type +
                ", screenSize=" + screenSize +
                ", os=" + os +
                ", osVersion=" + osVersion +
                ", connectivity=" + connectivity +
                '}';
    }

    public  String printLocationInfo(){
        return "LocationInfo{" +
                "countryCode=" + countryCode +
                ", locale=" + locale +
                '}';
    }

    public  String printAcquisitionInfo(){
        return "AcquisitionInfo{" +
                "installTime=" + installTime +
                ", installTimestamp=" + installTimestamp +
                ", referrerString=" + referrerString +
                ", source=" + source +
                ", campaignId=" + campaignId +
                '}';
    }

    public String printDateInfo(){
        return "DateInfo{" +
                "lastUpdate=" + lastUpdate +
                ", lastUpdateTimestamp=" + lastUpdateTimestamp +
                ", deviceTimezone=" + deviceTimezone +
                '}';
    }

}
