/*
 * Builds the controller for each ad format (standard, interstitial, rewarded, native) from its
 * parsed properties model, passing in the activity, listener, event dispatcher and an optional
 * presenter. Each builder follows the same path. It returns null when the model has no waterfall,
 * logs a verbose line when AppEngine's isIntranet flag is set, reads timing values from the
 * format's attributes and from the waterfall's attributes, then constructs the controller inside a
 * try so that a constructor exception becomes a null return. Callers must therefore treat null as
 * "this format is not available" and not expect an exception.
 */
package com.lormeren.smartads.adtype

import android.app.Activity
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.SmartStandardPosition
import com.lormeren.smartads.adtype.fullscreen.interstitial.InterstitialAdController
import com.lormeren.smartads.adtype.fullscreen.interstitial.presenter.InterstitialPresenter
import com.lormeren.smartads.adtype.fullscreen.rewarded.RewardedController
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardedPresenter
import com.lormeren.smartads.adtype.nativead.controller.NativeAdsController
import com.lormeren.smartads.adtype.nativead.presenter.NativeAdPresenter
import com.lormeren.smartads.adtype.standard.controller.NoCacheStandardController
import com.lormeren.smartads.adtype.standard.controller.StandardController
import com.lormeren.smartads.adtype.standard.presenter.StandardPresenter
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.AttributeModel
import com.lormeren.smartads.entity.getInt
import com.lormeren.smartads.entity.getLong
import com.lormeren.smartads.entity.InterstitialPropertiesModel
import com.lormeren.smartads.entity.NativeAdPropertiesModel
import com.lormeren.smartads.entity.RewardedPropertiesModel
import com.lormeren.smartads.entity.StandardPropertiesModel
import com.lormeren.smartads.entity.WaterfallModel

/**
 * Holds no state besides the logger, so the four builders are independent and may be called in any
 * order.
 */
internal object AdTypeControllerFactory {
    /**
     * Tagged "SmartAds" with this object's simple name; every message below is guarded by the
     * isIntranet check.
     */
    private val logger = Logger.getLogger("SmartAds", AdTypeControllerFactory::class.java.simpleName)

    /**
     * Returns a NoCacheStandardController typed as StandardController. It returns null when
     * waterfallModel is null or when construction throws. The presenter defaults to null when the
     * caller has none.
     */
    fun fromAdModelPropertiesToStandardController(
        adModelProperties: StandardPropertiesModel,
        activity: Activity,
        controllerListener: AdTypeControllerListener,
        presenter: StandardPresenter? = null,
        eventDispatcher: EventDispatcher
    ): StandardController? = adModelProperties.waterfallModel?.let {

        // The cast result is discarded; it lets the compiler smart-cast waterfallModel to
        // non-null, so the lines below can read its attributes without a safe call.
        adModelProperties.waterfallModel as WaterfallModel

        if (AppEngine.instance().isIntranet) logger.verbose("Preparing ${AdTypeModel.STANDARD.logValue} ...")

        // The retry delay comes from the waterfall's attributes, while the request timeout comes
        // from the format's own attributes. Both are read outside the try, so an exception from
        // getInt here propagates to the caller instead of producing null.
        val retryDelay: Int = adModelProperties.waterfallModel.attributes.getInt(AttributeModel.KnownAttributes.RETRY_DELAY_SEC)
        val requestTimeout: Int = adModelProperties.attributes.getInt(AttributeModel.KnownAttributes.REQUEST_TIMEOUT_SEC)

        try {
            // Arguments are positional up to the presenter and named after it, so the positional
            // ones must keep matching the constructor's parameter order if that constructor
            // changes.
            NoCacheStandardController(
                activity,
                adModelProperties.tags,
                adModelProperties.netWorks,
                adModelProperties.getPlacements(),
                controllerListener,
                eventDispatcher,
                Int.MAX_VALUE,
                retryDelay,
                adModelProperties.networkRequestCounterConfigs,
                requestTimeout,
                presenter,
                placementsModel = adModelProperties.placementNetwork,
                placementLoader = adModelProperties.placementLoader,
                placementNetworkAdModel = adModelProperties.placementNetworkAdModels,
                placementMetricsModel = adModelProperties.placementMetricModels
            ).apply {
                // Every standard controller built here starts anchored at bottom center with a
                // zero pixel offset. apply returns the controller itself, so these calls do not
                // change what the function returns.
                setPositionConstraint(SmartStandardPosition.BOTTOM_CENTER)
                setOffset(0, SmartStandardPosition.OffsetUnit.PX)
            }

        } catch (e: Exception) {
            // Any Exception from the constructor or the placement accessors is swallowed and the
            // function returns null. Only the message is logged, and only when isIntranet is set.
            if (AppEngine.instance().isIntranet) logger.error("Trying to create a StandardController, but got an error: ${e.message}")
            null
        }
    }

    /**
     * Unlike the standard builder, all attribute reads here happen inside the try, so a failing
     * attribute read also yields null.
     */
    fun fromAdModelPropertiesToInterstitialController(
        adModelProperties: InterstitialPropertiesModel,
        activity: Activity,
        controllerListener: AdTypeControllerListener,
        presenter: InterstitialPresenter? = null,
        eventDispatcher: EventDispatcher
    ): InterstitialAdController? = adModelProperties.waterfallModel?.let {

        adModelProperties.waterfallModel as WaterfallModel

        if (AppEngine.instance().isIntranet) logger.verbose("Preparing ${AdTypeModel.INTERSTITIAL.logValue} ...")

        try {

            // Timeout, events-before-presentation, cooldown and startup delay come from the
            // interstitial's attributes, and both retry delays come from the waterfall's
            // attributes. Startup delay is read as a Long and the rest as Int.
            val requestTimeout: Int = adModelProperties.attributes.getInt(AttributeModel.KnownAttributes.REQUEST_TIMEOUT_SEC)
            val retrySeconds: Int = adModelProperties.waterfallModel.attributes.getInt(AttributeModel.KnownAttributes.RETRY_DELAY_SEC)
            val retrySecondsWithAd: Int = adModelProperties.waterfallModel.attributes.getInt(AttributeModel.KnownAttributes.RETRY_DELAY_SEC_WITH_AD)
            val minimumEventsBeforeDisplay = adModelProperties.attributes.getInt(AttributeModel.KnownAttributes.EVENTS_BEFORE_PRESENTATION)
            val cooldownSecsAfterClick = adModelProperties.attributes.getInt(AttributeModel.KnownAttributes.COOLDOWN_SEC_BETWEEN_PRESENTATIONS)
            val startupDelay = adModelProperties.attributes.getLong(AttributeModel.KnownAttributes.STARTUP_DELAY)

            // Display probabilities and satisfaction policies are passed only to the interstitial
            // and native controllers; the trailing arguments are named.
            InterstitialAdController(
                activity,
                controllerListener,
                eventDispatcher,
                adModelProperties.tags,
                adModelProperties.netWorks,
                adModelProperties.getPlacements(),
                adModelProperties.getDisplayProbabilities(),
                minimumEventsBeforeDisplay,
                cooldownSecsAfterClick,
                retrySeconds,
                retrySecondsWithAd,
                adModelProperties.satisfactionPolicies,
                adModelProperties.networkRequestCounterConfigs,
                requestTimeout,
                presenter,
                startupDelay = startupDelay,
                placementsModel = adModelProperties.placementNetwork,
                placementLoaders = adModelProperties.placementLoader,
                placementNetworkAdModels = adModelProperties.placementNetworkAdModels,
                placementMetricModels = adModelProperties.placementMetricModels
            )
        } catch (e: Exception) {
            if (AppEngine.instance().isIntranet) { logger.error("Trying to create a InterstitialController, but got an error: ${e.message}") }
            null
        }
    }

    /**
     * Returns null in three cases: no waterfall, an empty rewarded type list, or an exception
     * during the attribute reads or construction.
     */
    fun fromAdModelPropertiesToRewardedController(
        adModelProperties: RewardedPropertiesModel,
        activity: Activity,
        controllerListener: AdTypeControllerListener,
        presenter: RewardedPresenter? = null,
        eventDispatcher: EventDispatcher
    ): RewardedController? = adModelProperties.waterfallModel?.let {

        adModelProperties.waterfallModel as WaterfallModel

        // Checked before logging or reading attributes, so an empty list returns null without the
        // Preparing message.
        if (adModelProperties.getRewardedTypes().isEmpty()) {
            if (AppEngine.instance().isIntranet) { logger.warn("RewardedTypes must have at least one item to be initialized. Returning null") }
            // Because let is inline, this return exits the whole function with null, not just the
            // lambda.
            return null
        }

        if (AppEngine.instance().isIntranet) logger.verbose("Preparing  ${AdTypeModel.REWARDED.logValue} ...")

        try {

            // Rewarded reads a single retry delay; there is no with-ad retry, event threshold or
            // cooldown for this format.
            val retrySeconds: Int = adModelProperties.waterfallModel.attributes.getInt(AttributeModel.KnownAttributes.RETRY_DELAY_SEC)
            val requestTimeout: Int = adModelProperties.attributes.getInt(AttributeModel.KnownAttributes.REQUEST_TIMEOUT_SEC)
            val startupDelay = adModelProperties.attributes.getLong(AttributeModel.KnownAttributes.STARTUP_DELAY)

            RewardedController(
                activity,
                controllerListener,
                eventDispatcher,
                adModelProperties.tags,
                adModelProperties.netWorks,
                adModelProperties.getRewardedTypes(),
                adModelProperties.getPlacements(),
                retrySeconds,
                adModelProperties.networkRequestCounterConfigs,
                requestTimeout,
                presenter,
                startupDelay = startupDelay,
                placementsModel = adModelProperties.placementNetwork,
                placementLoaders = adModelProperties.placementLoader,
                placementNetworkAdModels = adModelProperties.placementNetworkAdModels,
                placementMetricModels = adModelProperties.placementMetricModels
            )

        } catch (e: Exception) {
            if (AppEngine.instance().isIntranet) logger.error("Trying to create a RewardedController, but got an error: ${e.message}")
            null
        }
    }

    /**
     * Mirrors the interstitial builder step for step. It reads the same six attributes and passes
     * them to NativeAdsController in the same order.
     */
    fun fromAdModelPropertiesToNativeAdController(adModelProperties: NativeAdPropertiesModel,
                                                  activity: Activity,
                                                  controllerListener: AdTypeControllerListener,
                                                  presenter: NativeAdPresenter? = null,
                                                  eventDispatcher: EventDispatcher
    ): NativeAdsController? = adModelProperties.waterfallModel?.let {

      adModelProperties.waterfallModel as WaterfallModel

      if (AppEngine.instance().isIntranet) logger.verbose("Preparing ${AdTypeModel.NATIVE_AD.logValue} ...")

      try {

          val requestTimeout: Int = adModelProperties.attributes.getInt(AttributeModel.KnownAttributes.REQUEST_TIMEOUT_SEC)
          val retrySeconds: Int = adModelProperties.waterfallModel.attributes.getInt(AttributeModel.KnownAttributes.RETRY_DELAY_SEC)
          val retrySecondsWithAd: Int = adModelProperties.waterfallModel.attributes.getInt(AttributeModel.KnownAttributes.RETRY_DELAY_SEC_WITH_AD)
          val minimumEventsBeforeDisplay = adModelProperties.attributes.getInt(AttributeModel.KnownAttributes.EVENTS_BEFORE_PRESENTATION)
          val cooldownSecsAfterClick = adModelProperties.attributes.getInt(AttributeModel.KnownAttributes.COOLDOWN_SEC_BETWEEN_PRESENTATIONS)
          val startupDelay = adModelProperties.attributes.getLong(AttributeModel.KnownAttributes.STARTUP_DELAY)

          NativeAdsController(
                  activity,
                  controllerListener,
                  eventDispatcher,
                  adModelProperties.tags,
                  adModelProperties.netWorks,
                  adModelProperties.getPlacements(),
                  adModelProperties.getDisplayProbabilities(),
                  minimumEventsBeforeDisplay,
                  cooldownSecsAfterClick,
                  retrySeconds,
                  retrySecondsWithAd,
                  adModelProperties.satisfactionPolicies,
                  adModelProperties.networkRequestCounterConfigs,
                  requestTimeout,
                  presenter,
                  startupDelay = startupDelay,
                  placementsModel = adModelProperties.placementNetwork,
                  placementLoaders = adModelProperties.placementLoader,
                  placementNetworkAdModels = adModelProperties.placementNetworkAdModels,
                  placementMetricModels = adModelProperties.placementMetricModels
          )

      } catch (e: Exception) {
          // As in the other builders, the error is reduced to its message, and the caller only
          // sees null.
          if (AppEngine.instance().isIntranet) logger.error("Trying to create a NativeAdController, but got an error: ${e.message}")
          null
      }
  }
}
