package com.lormeren.smartads.adtype.fullscreen.rewarded.presenter

import android.app.Activity
import android.preference.PreferenceManager
import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import java.security.InvalidParameterException

/**
 * The RewardedPresenter class manages Rewarded Ads showing.
 *
 * @param listener An implementation of RewardedPresenterListener which is responsible for
 * handling callbacks from this presenter.
 */
@Suppress("SENSELESS_COMPARISON")
class RewardedPresenter @Throws(InvalidParameterException::class) constructor(
    private val currentActivity: Activity?,
    private val listener: RewardedPresenterListener
) : RewardNetworkAdViewerListener {

    /**
     * Current reward ad presented.
     */
    var presentedAd: NetworkAd? = null

    /**
     * Placement shown. If there is some error the listener will notify the placement attached to
     * this ad.
     */
    private var placementShown: String? = null
    private var rewardDelivered = false
    private var impressionCount = 0
    private val impressionCountPreferencesKey = "rewarded_ad_impression_count"
    /**
     * Watchdog of 3000 ms started in show; if onNetworkAdOpened does not reset it first, the ad is
     * reported as not responding.
     */
    private val adPresentationStartTimer = StateConsciousTimer(3000)
    /**
     * Informs if the presenter is already presenting an ad.
     */
    fun isPresenting() = placementShown != null

    private val logger: SmartAdsLogger = DefaultLogger(
        this::class.java.simpleName,
        AdTypeModel.REWARDED.logValue
    )

    init {
        logger.verbose("Instantiating RewardedPresenter")
        adPresentationStartTimer.listener = (object : StateConsciousTimer.ConsciousTimerListener {
            override fun onTimerFinished() {
                logger.verbose("Rewarded- Caiu no error de tempo")
                // Both values are force-unwrapped, so the timer must only fire after show set
                // them; if they were cleared earlier without a reset, this throws.
                onPresentingAdError(
                    presentedAd!!, placementShown!!, NetworkAdPresentationError(
                        NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_DID_NOT_RESPOND,
                        msg = "onAdOpened not called!"
                    )
                )
            }
        })
        // Loads the persisted count once, so the impression numbers continue across app launches.
        setupImpressionCount()
    }

    /**
     * Function to show a [NetworkAd]. If the ad is not loaded or presenting it fails, the
     * listener responsible for handling such conditions is called.
     * @param networkAd: NetworkAd that will be presented to the user.
     * @param placement: which will be stored to be shown if some callback occurs.
     */
    fun show(networkAd: NetworkAd, placement: String) {
        logger.debug(message = "Requesting to show ad", ad = networkAd)

        try {
            // A not-loaded ad is reported as expired for this placement.
            if (networkAd.isLoaded()) {
                presentedAd = networkAd
                // The timer starts before presentAd so that a network that never calls back still
                // ends in an error.
                adPresentationStartTimer.resume()
                logger.verbose("Rewarded- Iniciou")
                // Set before presentAd, because some networks may call back synchronously and the
                // callbacks need the placement.
                placementShown = placement
                rewardDelivered = false
                networkAd.presentAd()
            } else {
                placementShown = placement
                onNetworkAdError(networkAd, NetworkAdPresentationError(
                    NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_EXPIRED,
                    msg = "Ad is not ready (probably expired)"
                ))
            }
        } catch (exception: Exception) {
            // A throw here may leave presentedAd and the timer already set; onNetworkAdError
            // resets the timer but does not clear presentedAd.
            onNetworkAdError(networkAd, NetworkAdPresentationError(
                NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR,
                msg = exception.message
            ))
        }
    }

    /**
     * Function invoked by the timer on Presenter. When executed the object must notify
     * the listener passing the error according to the error Timer.
     * @param networkAd: relative to the error.
     * @param error: details
     */
    fun onPresentingAdError(
        networkAd: NetworkAd,
        placement: String,
        error: NetworkAdPresentationError
    ) {
        // Clearing state first makes isPresenting false before the listener runs, so it can call
        // show again.
        presentedAd = null
        placementShown = null
        erasePresentationStatus()
        listener.onAdPresentationError(networkAd, placement, error)
    }

    /**
     * Resets the internal timer.
     *
     * Do not reuse this class after calling this function.
     */
    fun destroy() {
        adPresentationStartTimer.reset()
    }

    override fun onNetworkAdOpened(networkAd: NetworkAd) {
        logger.debug(message = "Ad started to present", ad = networkAd)
        logger.verbose("Rewarded- onNetworkAdOpened")
        // The count is incremented even when no placement is stored, so stray open callbacks still
        // add to the persisted total.
        increaseImpressionCount()
        placementShown?.let {
            logger.verbose("Rewarded- Reset")
            adPresentationStartTimer.reset()
            listener.onAdOpened(networkAd, it, impressionCount)
        }
    }

    override fun onNetworkAdRewarded(
        networkAd: NetworkAd,
        rewardName: String?,
        rewardAmount: Int
    ) {
        logger.debug(message = "User was rewarded", ad = networkAd)
        // When placementShown is null, toString gives the text "null" rather than failing.
        listener.onAdPresentationFinished(
            networkAd,
            placementShown.toString(),
            impressionCount,
            true
        )
        rewardDelivered = true
        // placementShown is not cleared here, so isPresenting stays true until a later close or
        // error.
        erasePresentationStatus()
    }

    override fun setReadyNetworkAd(networkAd: NetworkAd) {
        listener.onCacheNetWorkAppLovin(networkAd)
    }

    override fun trackAdRevenue(
        revenue: Double?,
        networkName: String?,
        adUnitId: String?,
        placement: String?
    ) {
        // A null placement becomes the text "null" here.
        listener.trackAdRevenue(revenue, networkName, adUnitId, placement.toString())
    }

    override fun onNetworkAdClosed(networkAd: NetworkAd) {
        logger.debug(message = "User closed the ad before reward", ad = networkAd)
        placementShown?.takeIf { !rewardDelivered }?.let {
            listener.onAdPresentationFinished(networkAd, placement = it, impressionCount, false)
        }
        // Cleared after notifying so the finished callback receives the placement; a close after a
        // reward sends no second finish.
        placementShown = null
        erasePresentationStatus()
    }

    override fun onNetworkAdClicked(networkAd: NetworkAd) {
        logger.debug(message = "User clicked on ad", ad = networkAd)
        placementShown?.let {
            listener.onAdLeaveApplication(networkAd, placement = it, impressionCount)
        }
    }

    override fun onNetworkAdError(networkAd: NetworkAd, error: NetworkAdPresentationError) {
        logger.debug(message = "Ad returned some error", ad = networkAd)
        placementShown?.let {
            placementShown = null
            erasePresentationStatus()
            listener.onAdPresentationError(networkAd, placement = it, error)
        } ?: run {
            logger.error(message = "Placement Shown is null. Some error occur" +
                    " and it's not possible to notify the listener.")
            listener.onAdPresentationError(networkAd, placement = placementShown.toString(), error)
            placementShown = null
            logger.error(message = error.toString())
        }
    }

    /**
     * Resets the presentation timer.
     */
    private fun erasePresentationStatus() {
        logger.verbose("Rewarded- erasePresentationStatus")
        adPresentationStartTimer.reset()
    }

    @Synchronized
    private fun setupImpressionCount() {
        // With no Activity the count stays at 0 and is never persisted.
        currentActivity?.let { currentActivity ->
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(currentActivity)
            impressionCount = sharedPref.getInt(impressionCountPreferencesKey, 0)
        }
    }

    @Synchronized
    private fun increaseImpressionCount() {
        currentActivity?.let { currentActivity ->
            impressionCount++
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(currentActivity)
            with(sharedPref.edit()) {
                putInt(impressionCountPreferencesKey, impressionCount)
                apply()
            }
        }
    }

}
