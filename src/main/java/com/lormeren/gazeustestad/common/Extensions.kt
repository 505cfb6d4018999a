/*
 * Small helpers: a null-only callback, main-thread dispatch, and sign tests for Int and Long.
 */
package com.lormeren.gazeustestad.common

import android.os.Handler
import android.os.Looper

inline fun <T> T.isNull(block: (T) -> Unit) {
    if (this == null) block(this)
}

/**
 * Runs code at once on the main looper; from any other thread it is posted and runs after this
 * call returns.
 */
fun Any.runOnUIThread(code: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        code()
    } else {
        Handler(Looper.getMainLooper()).post { code() }
    }
}

fun Int.isNegative() = this < 0

fun Long.isNegative() = this < 0

fun Int.isPositive() = this > 0

fun Long.isPositive() = this > 0
