/*
 * Shows a full-screen test interstitial built from intent extras: the ad text, plus a tag and an
 * ad id that identify the ad to LormerenTestAdSDK. Tapping the text asks the SDK to open the ad
 * link, while the close button only finishes the activity. The close itself is reported to the SDK
 * from onDestroy. Both reports are sent only when the tag and the ad id are non-null.
 */
package com.lormeren.gazeustestad.sdk

import android.app.Activity
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView

import com.lormeren.gazeustestad.common.log.DefaultLogger
import com.lormeren.gazeustestad.common.log.SmartAdsLogger

/**
 * Full-screen test interstitial. It shows the ad text and reports clicks and closing to
 * LormerenTestAdSDK by the tag and ad id from the launching intent.
 */
internal class LormerenTestInterstitialActivity : Activity() {

    /**
     * Intent extra keys that the launcher must use for the tag, the ad id and the ad text.
     */
    companion object {
        const val TAG_ID = "LormerenTestInterstitialActivity.TAG_ID"
        const val AD_ID = "LormerenTestInterstitialActivity.AD_ID"
        const val AD_TEXT = "LormerenTestInterstitialActivity.AD_TEXT"
    }

    private var adId: Int? = null
    private var tag: String? = null

    private val logger: SmartAdsLogger = DefaultLogger(
        this.javaClass.simpleName,
        "LormerenTestAdInterstitialActivity"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        logger.verbose("onCreate interstitial activity")

        val bundle = intent.extras

        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_lormeren_test_interstitial)

        tag = bundle?.getString(TAG_ID)
        // getInt yields 0 when the key is missing, so adId is null only when the intent has no
        // extras at all.
        adId = bundle?.getInt(AD_ID)

        findViewById<ImageButton>(R.id.close_image_button).setOnClickListener {
            actionClose(tag, adId)
        }

        val adText = bundle?.getString(AD_TEXT)
        if (adText != null) {
            findViewById<TextView>(R.id.ad_view_container).text = adText
        }

        findViewById<TextView>(R.id.ad_view_container).setOnClickListener {
            actionClick(tag, adId)
        }
    }

    /**
     * Only finishes the activity; the close is reported by onDestroy, which also runs when the
     * activity ends another way.
     */
    private fun actionClose(tag: String?, adId: Int?) {
        logger.verbose("The button close was clicked")
        this.finish()
    }

    private fun notifyAdClose(tag: String?, adId: Int?) {
        if (tag != null && adId != null) {
            logger.verbose("All parameters satisfied. Notifying the SDK.")
            LormerenTestAdSDK.notifyAdClosed(tag, adId)
        }
    }

    private fun actionClick(tag: String?, adId: Int?) {
        logger.verbose("The ad was clicked")
        if (tag != null && adId != null) {
            logger.verbose("All parameters satisfied. Notifying the SDK.")
            LormerenTestAdSDK.openAdLink(tag, adId, this@LormerenTestInterstitialActivity)
        }
    }

    override fun onDestroy() {
        this.notifyAdClose(tag, adId)
        super.onDestroy()
    }
}
