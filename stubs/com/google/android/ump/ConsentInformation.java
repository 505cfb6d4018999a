// Stand-in for the User Messaging Platform's consent information (not served); see UserMessagingPlatform. The
// update answers later, on the main thread.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The update ignores its parameters; canRequestAds is true even for UNKNOWN, where UMP allows ads
 * only for OBTAINED or NOT_REQUIRED.
 */
public class ConsentInformation {
    int consentStatus = ConsentStatus.NOT_REQUIRED;
    boolean formAvailable;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, UpdatedListener onUpdated,
                                         UserMessagingPlatform.FormErrorListener onError) {
        new Handler(Looper.getMainLooper()).post(onUpdated::onUpdated);
    }

    public boolean isConsentFormAvailable() {
        return formAvailable;
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public boolean canRequestAds() {
        return consentStatus != ConsentStatus.REQUIRED;
    }

    public interface UpdatedListener {
        void onUpdated();
    }

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }
}
