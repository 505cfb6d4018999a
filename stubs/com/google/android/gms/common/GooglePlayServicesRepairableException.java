// Stand-in for Google Play services' exception of the same name (not served as a jar).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(int errorCode, String message) {
        // The code is dropped; Play services keeps it for getConnectionStatusCode.
        super(message);
    }
}
