/*
 * Simulates an ad network for testing: listeners subscribe under a tag and are later found by
 * matching their hashCode to an adHash the caller passes. A load first passes a per-tag skip-count
 * gate, which either runs the load or reports failure code 500. A run load with callbacks enabled
 * draws a probability result and starts a timer that reports success or failure code 404 to the
 * matching listener once the delay ends. Showing, clicking and closing are forwarded the same way
 * by tag and hash. Both maps are shared state that reset clears.
 */
package com.lormeren.gazeustestad.sdk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.lormeren.gazeustestad.common.SmartUtils
import com.lormeren.gazeustestad.common.StateConsciousTimer
import com.lormeren.gazeustestad.common.log.DefaultLogger
import com.lormeren.gazeustestad.common.log.SmartAdsLogger
import com.safedk.android.utils.Logger

object LormerenTestAdSDK {

    /**
     * Replaced only by reset, and only when it is given a non-null logger.
     */
    private var logger: SmartAdsLogger = DefaultLogger(javaClass.simpleName, "LormerenTestAdSDK")

    /**
     * Keyed by tag; each list holds distinct listeners, and getListener picks one by comparing its
     * hashCode to an adHash.
     */
    internal val listenersMap = HashMap<String, ArrayList<LormerenTestAdSDKListener>>()
    /**
     * Per-tag count of load calls, advanced on every load whether it ran or was skipped.
     */
    private val tagSkipMap = HashMap<String, Int>()

    interface LormerenTestAdSDKListener {
        fun onAdLoaded()
        fun onAdFailedToLoad(errorCode: Int)
        fun onLastSkip()
        fun onAdOpened()
        fun onAdClosed()
        fun onAdClicked()
    }

    /**
     * A null argument keeps the current logger while the subscriptions and skip counts are still
     * cleared.
     */
    @Synchronized
    fun reset(newLogger: SmartAdsLogger? = null) {
        newLogger?.let { logger = it }
        listenersMap.clear()
        tagSkipMap.clear()
    }

    @Synchronized
    fun subscribe(tag: String, adListener: LormerenTestAdSDKListener) {
        val listenerArray = listenersMap[tag]
        listenerArray?.let {
            if (!listenerArray.contains(adListener)) {
                listenerArray.add(adListener)
            }
        } ?: listenersMap.put(tag, arrayListOf(adListener))
    }

    @Synchronized
    fun unsubscribe(tag: String, adListener: LormerenTestAdSDKListener) {
        val listenerArray = listenersMap[tag]
        listenerArray?.let {
            listenerArray.remove(adListener)
            if (listenerArray.isEmpty()) {
                listenersMap.remove(tag)
            }
        }
    }

    /**
     * With skip 2, the first call reports 500, the second fires onLastSkip and then 500, and the
     * third runs; with callbackEnable false, a call still advances the count but tells no
     * listener.
     */
    @Synchronized
    fun load(tag: String, adHash: Int, skip: Int = 0, loadDelay: Long, loadSuccessProbability: Int, callbackEnable: Boolean) {
        executeIfSkipCountSatisfies(tag, adHash, skip) {
            logger.verbose("Requesting new ad with parameters: [tag = $tag][loadDelay = $loadDelay] [loadSuccessProbability = $loadSuccessProbability]")

            // Check if we should callback the listener
            if (!callbackEnable) {
                logger.debug("Load callback is disabled.")
                return@executeIfSkipCountSatisfies
            }

            loadWithCallbackEnabled(tag, adHash, loadDelay, loadSuccessProbability)
        }
    }

    private fun loadWithCallbackEnabled(tag: String, adHash: Int, loadDelay: Long, loadSuccessProbability: Int) {
        // loadDelay is scaled by 1000 before it reaches the timer, so 3 becomes 3000.
        val loadTimer = StateConsciousTimer(loadDelay * 1000)

        // Each branch sets the timer listener before resume, so the chosen outcome is reported
        // only after the delay.
        SmartUtils.checkProbability(loadSuccessProbability,
                { rand ->
                    logger.debug("Load probability satisfied: [required = $loadSuccessProbability][calculated = $rand]")
                    loadTimer.listener = probabilityLoadSuccessTimer(tag, adHash)
                    loadTimer.resume()
                },
                { rand ->
                    logger.debug("Load probability not satisfied: [required = $loadSuccessProbability][calculated = $rand]")
                    loadTimer.listener = failToLoadTimer(tag, adHash)
                    loadTimer.resume()
                }
        )
    }

    private fun probabilityLoadSuccessTimer(tag: String, adHash: Int): StateConsciousTimer.ConsciousTimerListener =
            object : StateConsciousTimer.ConsciousTimerListener {
                override fun onTimerFinished() {
                    logger.debug("The probability to load was satisfied. Returning load success")
                    // The listener is looked up when the timer finishes, so one unsubscribed
                    // during the delay receives nothing.
                    getListener(tag, adHash)?.onAdLoaded()
                }
            }

    private fun failToLoadTimer(tag: String, adHash: Int): StateConsciousTimer.ConsciousTimerListener =
            object : StateConsciousTimer.ConsciousTimerListener {
                override fun onTimerFinished() {
                    logger.debug("The probability to load wasn't satisfied. Returning load failed")
                    getListener(tag, adHash)?.onAdFailedToLoad(404)
                }
            }

    @Synchronized
    private fun incrementSkipCount(tag: String) {
        logger.verbose("Incrementing skipCount for $tag")
        if (tagSkipMap.containsKey(tag)) {
            tagSkipMap.put(tag, tagSkipMap[tag]!! + 1)
        } else {
            tagSkipMap.put(tag, 1)
        }
    }

    @Synchronized
    private fun executeIfSkipCountSatisfies(tag: String, adHash: Int, skipTimes: Int, executionBlock: () -> Unit) {
        // A tag that was never loaded counts as zero skips.
        val currentSkips = tagSkipMap[tag] ?: 0

        // skipTimes 0 always runs the block; the count is incremented after the block as well.
        if (skipTimes == 0 || currentSkips >= skipTimes) {
            logger.verbose("The skipCount ($skipTimes) was satisfied (${tagSkipMap[tag]}). [tag = $tag]")
            executionBlock()
            incrementSkipCount(tag)
        } else {
            onAdFailedToLoadBySkipCount(tag, adHash, skipTimes, currentSkips)
        }
    }

    private fun onAdFailedToLoadBySkipCount(tag: String, adHash: Int, skipTimes: Int, currentSkips: Int) {
        logger.verbose("The skipCount ($currentSkips) is smaller than required ($skipTimes). [tag = $tag]")

        // Fires on the last refused call, the one just before a load will run.
        if (currentSkips == skipTimes - 1) {
            getListener(tag, adHash)?.onLastSkip()
        }

        incrementSkipCount(tag)
        getListener(tag, adHash)?.onAdFailedToLoad(500)
    }

    fun showInterstitial(tag: String, adHash: Int, activity: Activity) {
        logger.verbose("Showing interstitial [tag = $tag]")

        // The interstitial receives the tag, random text and adHash as extras, so it can report
        // back to the same listener.
        val intent = Intent(activity, LormerenTestInterstitialActivity::class.java)
        val extras = Bundle()
        extras.putString(LormerenTestInterstitialActivity.TAG_ID, tag)
        extras.putString(LormerenTestInterstitialActivity.AD_TEXT, RandomThings.text)
        extras.putInt(LormerenTestInterstitialActivity.AD_ID, adHash)
        intent.putExtras(extras)
        safedkStartActivity(activity, intent)
    }

    fun openAdLink(tag: String, adHash: Int, activity: Activity) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("http://www.adlink.example")
        safedkStartActivity(activity, intent)
        // The click is reported after the view intent has been started.
        getListener(tag, adHash)?.onAdClicked()
    }

    fun notifyAdClosed(tag: String, adHash: Int) {
        getListener(tag, adHash)?.onAdClosed()
    }

    /**
     * Returns the first listener under the tag whose hashCode equals adHash, or null when the tag
     * or a match is absent.
     */
    internal fun getListener(tag: String, adHash: Int): LormerenTestAdSDK.LormerenTestAdSDKListener? {
        val listenerList = listenersMap.get(tag)
        listenerList?.forEach { listener ->
            if (listener.hashCode() == adHash) {
                return listener
            }
        }
        return null
    }

    // Logs the call before starting the activity; a null intent is ignored
    @JvmStatic
    fun safedkStartActivity(activity: Activity, intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) {
            return
        }
        activity.startActivity(intent)
    }

}
