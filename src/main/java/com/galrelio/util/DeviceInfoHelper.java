package com.galrelio.util;

import android.os.Build;

import java.util.UUID;

/**
 * An identifier of the device model and build, the same on every call and every install of the
 * app on that device; it names no user and reads no permission-guarded id.
 */
public class DeviceInfoHelper {

	public static String getDeviceIndentifier() {
		String board = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
		// Only hashes are kept, so two different devices can produce the same identifier.
		return new UUID(board.hashCode(), Build.FINGERPRINT.hashCode()).toString();
	}
}
