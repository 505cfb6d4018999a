// Stand-in for Google's User Messaging Platform (not served). There is no consent backend: the consent
// information answers with the status a test sets through setConsentStatus (default: not required, no form),
// and a form is dismissed as soon as it is shown.
package com.google.android.ump;

import android.content.Context;

public class UserMessagingPlatform {
    private static final ConsentInformation CONSENT_INFORMATION = new ConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) {
        return CONSENT_INFORMATION;
    }

    public static void loadConsentForm(Context context, ConsentFormLoadedListener onLoaded, FormErrorListener onError) {
        onLoaded.onLoaded(new ConsentForm());
    }

    /** For tests: the status the consent information answers with, and whether a form is available. */
    public static void setConsentStatus(int consentStatus, boolean formAvailable) {
        CONSENT_INFORMATION.consentStatus = consentStatus;
        CONSENT_INFORMATION.formAvailable = formAvailable;
    }

    public interface ConsentFormLoadedListener {
        void onLoaded(ConsentForm form);
    }

    public interface FormErrorListener {
        void onError(FormError error);
    }
}
