// Stand-in for Firebase's FirebaseApp (not served). The real SDK sets up the default app before
// Application.onCreate; here the default app always exists.
package com.google.firebase;

public class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp();

    public static FirebaseApp getInstance() {
        return DEFAULT;
    }
}
