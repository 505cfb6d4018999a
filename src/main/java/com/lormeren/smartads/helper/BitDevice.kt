/*
 * Reports whether the device lists any 64-bit ABIs, and answers false below API 21 or when that
 * list is null.
 */
package com.lormeren.smartads.helper

import android.annotation.TargetApi
import android.os.Build

object BitDevice {
    val is64Bit: Boolean
        @TargetApi(21)
        get() = if (Build.VERSION.SDK_INT >= 21 && Build.SUPPORTED_64_BIT_ABIS != null)
            Build.SUPPORTED_64_BIT_ABIS.size != 0
        else
            false
}
