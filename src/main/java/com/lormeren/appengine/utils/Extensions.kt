/*
 * Small helpers for a null-only callback, main-thread dispatch, delayed main-thread runs and
 * appending query-string fields.
 */
package com.lormeren.appengine.utils

import android.os.Handler
import android.os.Looper

fun <T> T?.isNull(block: (T?) -> Unit) {
    if (this == null) {
        // The block runs only on null, so the value it receives is always null.
        block(this)
    }
}

fun Any.runOnUIThread(code: () -> Unit) {
    // On the main thread the code runs inline, before this returns; on any other thread it is
    // queued to the main looper.
    if (Looper.myLooper() == Looper.getMainLooper()) {
        code()
    } else {
        Handler(Looper.getMainLooper()).post { code() }
    }
}

fun Any.runDelayed(code: () -> Unit,delayMillis: Long ){
    Handler(Looper.getMainLooper()).postDelayed({
        code()
    },delayMillis)
}

fun String.appendQueryStringField(key: String, value: String): String {
    // Key and value are not URL-encoded; for example, a?x=1 with k and v gives a?x=1&k=v.
    return if (this.contains("?")) "$this&$key=$value" else "$this?$key=$value"
}
