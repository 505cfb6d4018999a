// Stand-in for Firebase Installations (not served): a fixed local token, no backend.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

public class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    public static FirebaseInstallations getInstance(FirebaseApp app) {
        return INSTANCE;
    }

    public Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        return new Task<>(new InstallationTokenResult("local-installation-token"), null);
    }
}
