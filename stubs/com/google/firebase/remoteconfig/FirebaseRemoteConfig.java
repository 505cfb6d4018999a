// Stand-in for Firebase Remote Config (not served). There is no Firebase backend: a fetch succeeds with no
// values, so every key reads as the SDK's static defaults ("", 0, false).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    /**
     * Ignores the app and gives one shared instance; the SDK keeps one instance per app.
     */
    public static FirebaseRemoteConfig getInstance(FirebaseApp app) {
        return INSTANCE;
    }

    /**
     * Drops the settings, which the SDK applies to later fetches.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return new Task<>(null, null);
    }

    public Task<Boolean> fetchAndActivate() {
        return new Task<>(true, null);
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        return new Value("");
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        return Collections.emptyMap();
    }

    private static class Value implements FirebaseRemoteConfigValue {
        private final String value;

        Value(String value) {
            this.value = value;
        }

        public String asString() {
            return value;
        }

        public double asDouble() {
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public boolean asBoolean() {
            return "true".equalsIgnoreCase(value) || "1".equals(value);
        }
    }
}
