/*
 * Builds a banner-style test ad on top of LormerenTestAd. When a load succeeds, it marks the ad
 * loaded, restarts the expiration timer and hands a generated text view to the listener. A tap on
 * that view goes through LormerenTestAdSDK.openAdLink, which opens a view intent and reports the
 * click.
 */
package com.lormeren.gazeustestad.sdk

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.lormeren.gazeustestad.common.log.SmartAdsLogger

class LormerenTestAdStandard(val context: Activity,
                           tag: String,
                           loadDelay: Long,
                           expirationTime: Long,
                           dismissCallbackProbability: Int,
                           loadSuccessProbability: Int,
                           loadCallbackShouldBeFired: Boolean,
                           presentationSuccessProbability: Int,
                           presentationCallbackShouldBeFired: Boolean,
                           skipLoad: Int = 0,
                           forceCache: Boolean = false,
                           listener: StandardLormerenTestAdListener,
                          logger: SmartAdsLogger? = null)
    : LormerenTestAd(tag,
        loadDelay, expirationTime,
        dismissCallbackProbability,
        loadSuccessProbability,
        loadCallbackShouldBeFired,
        presentationSuccessProbability,
        presentationCallbackShouldBeFired,
        skipLoad, forceCache, listener, logger) {

    /**
     * Listeners of this type also receive the banner view on load; other listeners are not given a
     * view.
     */
    interface StandardLormerenTestAdListener : LormerenTestAd.LormerenTestAdListener {
        fun onAdLoaded(banner: View)
    }

    /**
     * Resetting before resuming starts the expiration countdown from the beginning on every load;
     * the view is built only when the listener is a StandardLormerenTestAdListener, because the
     * safe call skips its argument otherwise.
     */
    override fun onAdLoaded() {
        isLoaded = true
        expirationTimer.reset()
        expirationTimer.resume()
        (listener as? StandardLormerenTestAdListener)?.onAdLoaded(createTextAdView())
    }

    /**
     * Minimum size is 650 by 140 pixels, with centred random text on a random background colour.
     */
    private fun createTextAdView(): TextView {
        val textView = TextView(context)
        textView.minimumWidth = 650
        textView.minimumHeight = 140
        textView.gravity = Gravity.CENTER

        textView.text = RandomThings.text
        textView.setBackgroundColor(RandomThings.color)

        textView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Passes this ad's hashCode as adHash, so the SDK reports the click only to a
                // subscriber whose hashCode equals it.
                LormerenTestAdSDK.openAdLink(tag, this@LormerenTestAdStandard.hashCode(), context)
            }
        })

        return textView
    }

}
