// Stand-in for the MobileAppTracker (Tune) SDK (not served): nothing is measured remotely; the tracker keeps what it
// was given, and the last one made by init is in last.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

public class MobileAppTracker {

    public static MobileAppTracker last;

    public final String advertiserId;
    public final String conversionKey;
    public String androidId;
    public boolean existingUser;
    public Activity referralSources;
    public int sessions;

    private MobileAppTracker(String advertiserId, String conversionKey) {
        this.advertiserId = advertiserId;
        this.conversionKey = conversionKey;
    }

    public static MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        last = new MobileAppTracker(advertiserId, conversionKey);
        return last;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setExistingUser(boolean existingUser) {
        this.existingUser = existingUser;
    }

    public void setReferralSources(Activity activity) {
        this.referralSources = activity;
    }

    public void measureSession() {
        sessions++;
    }
}
