/*
 * Applies an optional Ad design to a view. Width and height given in the design replace the layout
 * params, and a design x or y sets the view coordinate directly. When a coordinate is absent,
 * margins built from the dp offsets left and top are used instead.
 */
package com.lormeren.smartads.adtype.nativead.utils

import android.view.View
import android.view.ViewGroup
import com.lormeren.smartads.entity.nativead.Ad
import com.lormeren.smartads.helper.UtilDimension
import kotlin.math.roundToInt

object CustomViewAdvance {
    fun setDesignComponent(designAd: Ad?, view: View, left: Float, top: Float) {
        // Size changes apply only if at least one dimension is present. Each present value is
        // rounded, so 120.6 becomes 121 px.
        if (designAd?.size != null &&
            (designAd.size.width != null || designAd.size.height != null)
        ) {
            val param = view.layoutParams
            designAd.size.width?.let {
                param.width = it.toFloat().roundToInt()
            }

            designAd.size.height?.let {
                param.height = it.toFloat().roundToInt()
            }

            // Reassigning layoutParams lets the view take up the changed size.
            view.layoutParams = param
        }

        designAd?.position?.y?.let {
            view.y = it.toFloat()
        } ?: run {
            // This cast throws if the view's parent params are not MarginLayoutParams.
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(UtilDimension.pxFromDp(left), 0, 0, 0)
            view.layoutParams = params
        }

        designAd?.position?.x?.let {
            view.x = it.toFloat()
        } ?: run {
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(
                UtilDimension.pxFromDp(left),
                UtilDimension.pxFromDp(top),
                0,
                0
            )
            view.layoutParams = params
        }
    }
}
