/*
 * Runs a block on the main thread, inline if already on it, otherwise posted to the main looper.
 */
package com.lormeren.analyticsbroker

import android.os.Handler
import android.os.Looper

fun Any.runOnUIThread(code: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        code()
    } else {
        Handler(Looper.getMainLooper()).post { code() }
    }
}
