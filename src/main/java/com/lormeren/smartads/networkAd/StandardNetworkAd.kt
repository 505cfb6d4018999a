package com.lormeren.smartads.networkAd

import android.graphics.RectF
import android.view.View

/**
 * Network ad that provides a view and its size for display.
 */
interface StandardNetworkAd: NetworkAd {
    val size: RectF
    val view: View?
}
