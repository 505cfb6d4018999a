// Stand-in for the User Messaging Platform's consent form (not served): shown and dismissed at once, and the
// consent it records is the one obtained.
package com.google.android.ump;

import android.app.Activity;

public class ConsentForm {

    public void show(Activity activity, DismissedListener onDismissed) {
        UserMessagingPlatform.getConsentInformation(activity).consentStatus = ConsentInformation.ConsentStatus.OBTAINED;
        onDismissed.onDismissed(null);
    }

    public interface DismissedListener {
        void onDismissed(FormError error);
    }
}
