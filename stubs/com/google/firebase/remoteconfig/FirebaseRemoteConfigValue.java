// Stand-in for Firebase Remote Config's value (not served).
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();

    double asDouble();

    boolean asBoolean();
}
