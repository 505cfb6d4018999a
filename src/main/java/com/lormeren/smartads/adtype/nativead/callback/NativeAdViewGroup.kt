/*
 * Interface for receiving a native ad view, either with size, position and type, or alone.
 */
package com.lormeren.smartads.adtype.nativead.callback

import android.view.View

interface NativeAdViewGroup {
    fun showNativeAdViewGroup(view: View,
                              width: Float, height: Float, y: Float, x: Float,
                              typeNative: String)
    fun showNative(view: View)
}
