/*
 * Decides whether a native ad may appear for a placement, puts the ad's view into an activity
 * container, and keeps it placed as the device rotates. canShow combines a per-placement random
 * draw, a persisted event counter and a cooldown since the last close. show turns trigger data
 * into a SmartAd model and hands it to the AppLovin adapter, which calls back into one of two
 * paths: the advanced path moves the container to an explicit size and position, and the simple
 * path pins the container at the origin and moves its child. Both paths set placementShown, store
 * per-orientation coordinates and enable an orientation listener that repositions the ad on
 * rotation. The close overload and the error path clear placementShown, disable the listener and
 * notify NativeAdPresenterListener; only the close overload clears presentedAd and restarts the
 * cooldown clock.
 */
package com.lormeren.smartads.adtype.nativead.presenter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.preference.PreferenceManager
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.view.get
import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.adtype.nativead.callback.NativeAdViewGroup
import com.lormeren.smartads.adtype.nativead.model.ConvertStringInJson
import com.lormeren.smartads.adtype.nativead.model.PresentedAd
import com.lormeren.smartads.adtype.nativead.network.AppLovinNativeAdNetworkAd
import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.common.hasViewWithName
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.entity.nativead.NativeAdFormat
import com.lormeren.smartads.entity.nativead.NativeAdTheme
import com.lormeren.smartads.entity.nativead.SmartAd
import com.lormeren.smartads.entity.nativead.SmartAdModel
import com.lormeren.smartads.entity.nativead.SmartAdModelList
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.interceptor.InterceptableNetworkAd
import com.google.gson.Gson
import java.util.Date
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * The constructor pairs placements with displayProbabilities by index, so displayProbabilities
 * must have at least as many entries as placements. The constructor activity is also the context
 * for the orientation listener, which is built once and keeps that context even if activity is
 * reassigned later.
 */
class NativeAdPresenter(
    currentActivity: Activity?,
    placements: List<String>,
    displayProbabilities: List<Int>,
    private val eventsToEnable: Int,
    private val cooldownInSec: Int,
    private val listener: NativeAdPresenterListener
) : NetworkAdViewerListener {

    /**
     * When this 3-second timer finishes, the listener set in init reports AD_DID_NOT_RESPOND.
     * Opening, error, close and destroy each reset it.
     */
    private val adPresentationStartTimer = StateConsciousTimer(3000L)
    private val logger: SmartAdsLogger = DefaultLogger(javaClass.simpleName, "Native")
    /**
     * Non-null from the moment an open path runs until an error or the four-argument close clears
     * it. isPresenting, the orientation listener and the click and error callbacks all gate on it.
     */
    private var placementShown: String? = null

    /**
     * Holds the unwrapped AppLovin adapter set in show. The timer callback and
     * validationAlterActivityVisibilityNative read it, and the four-argument onNetworkAdClosed
     * clears it.
     */
    var presentedAd: NetworkAd? = null

    /**
     * Reassigning the activity binds the container again. If the new activity has no matching
     * container view, setupContainer returns early and the previously bound containerView stays in
     * place.
     */
    internal var activity: Activity? = currentActivity
        set(value) {
            field = value
            setupContainer()
        }

    private val defaultDisplayProbability: Int = 60
    /**
     * Placements that are not in this map fall back to defaultDisplayProbability.
     */
    private val placementsDisplayProbabilities: MutableMap<String, Int> = HashMap()
    /**
     * Stored in the default SharedPreferences, so the count persists across app runs and is shared
     * by every presenter instance.
     */
    private val eventCountKey = "smartNativeAdCurrentEventCount"
    /**
     * Set only by the four-argument onNetworkAdClosed. While it is null, the cooldown check always
     * passes.
     */
    private var lastExhibition: Date? = null

    private var positionInitX: Float? = null
    private var positionInitY: Float? = null

    /**
     * Per-orientation target coordinates. positionNative fills them from the model and
     * changeRotation reads them. Landscape-normal uses the landscapeLeft pair and
     * landscape-inverted uses the landscapeRight pair.
     */
    private var positionX: Float? = null
    private var positionY: Float? = null
    private var landscapeLeftX: Float? = null
    private var landscapeLeftY: Float? = null
    private var portraitUpsidedownX: Float? = null
    private var portraitUpsidedownY: Float? = null
    private var landscapeRightX: Float? = null
    private var landscapeRightY: Float? = null
    private var activityNativePresentation: Activity? = null
    /**
     * Bound by setupContainer only when the activity has a ViewGroup with the id
     * ad_nativead_container. Code that needs it checks hasContainer first.
     */
    internal lateinit var containerView: ViewGroup

    /**
     * Updated by modelNative only when the parsed model supplies a value, so otherwise the
     * previous value persists.
     */
    private var isAdjustNotViewContainer: Boolean = false
    /**
     * True after the advanced callback and false after the simple one. changeRotation uses it to
     * choose between moving the container and moving the container's first child.
     */
    internal var isAdvancet: Boolean = false
    /**
     * Time in milliseconds of the last processed orientation event. Any event that arrives less
     * than ORIENTATION_DELAY (500 ms) after it is dropped.
     */
    private var orientationDelay: Long = 0
    private val ORIENTATION_DELAY = 500

    /**
     * Starts at -1, a value that matches none of the four orientation constants, so the first
     * reading that gets accepted always counts as a change and triggers changeRotation.
     */
    private var mOrientation = -1
    private val ORIENTATION_PORTRAIT_NORMAL = 1 // top edge of phone points up
    private val ORIENTATION_PORTRAIT_INVERTED = 2 // top edge of phone points down
    private val ORIENTATION_LANDSCAPE_NORMAL = 3 // right edge points up, counter-clockwise rotation
    private val ORIENTATION_LANDSCAPE_INVERTED = 4 // left edge points up, clockwise rotation

    /**
     * True between an open path setting placementShown and an error or close clearing it.
     */
    fun isPresenting(): Boolean {
        return placementShown != null
    }

    init {
        logger.verbose("Instantiating NativeAdPresenter")
        logger.verbose(placements.toString())
        this.setupContainer()
        // A placement name that appears twice keeps the probability from its later index.
        placements.forEachIndexed { index, placement ->
            placementsDisplayProbabilities[placement] = displayProbabilities[index]
        }

        // The callback force-unwraps presentedAd and placementShown, so the timer must finish only
        // while both are set.
        this.adPresentationStartTimer.listener = (object : StateConsciousTimer.ConsciousTimerListener {
            override fun onTimerFinished() {
                this@NativeAdPresenter.onPresentingAdError(this@NativeAdPresenter.presentedAd!!,this@NativeAdPresenter.placementShown!!, NetworkAdPresentationError(NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_DID_NOT_RESPOND, "onAdOpened not called!"))
            }
        })
    }

    /**
     * Only the timer is reset here. The orientation listener is disabled by the click, error and
     * close paths.
     */
    fun destroy() {
        adPresentationStartTimer.reset()
    }

    private fun hasContainer(): Boolean = this::containerView.isInitialized

    /**
     * A missing activity, or a missing or non-ViewGroup view with that id, leaves containerView as
     * it was.
     */
    private fun setupContainer() {
        val act = activity
        if (act != null) {
            // The name check comes before getIdentifier, so an activity without this id returns
            // early instead of looking it up.
            if (!hasViewWithName(act, "ad_nativead_container")) {
                return
            }
            val resourceId =
                act.resources.getIdentifier("ad_nativead_container", "id", act.packageName)
            if (act.findViewById<View?>(resourceId) != null && act.findViewById<View?>(resourceId) is ViewGroup) {
                containerView = act.findViewById<View?>(resourceId) as ViewGroup
            }
        }
    }

    /**
     * Resets the timer and clears placementShown before notifying the listener, so isPresenting is
     * already false when the listener runs. The persisted event count goes along with the error.
     */
    fun onPresentingAdError(
        networkAd: NetworkAd,
        placement: String,
        error: NetworkAdPresentationError
    ) {
        adPresentationStartTimer.reset()
        placementShown = null
        listener.onAdPresentationError(networkAd, placement, error, retrieveEventsToEnableElapsed())
    }

    /**
     * The && operator stops at the first failing check, so only that check logs and the later
     * checks do not run. The order of evaluation is probability, then events, then cooldown.
     */
    fun canShow(placement: String): Boolean {
        return isShowProbabilityConditionMet(placement) && isEventsToEnableConditionMet() && isCooldownConditionMet()
    }

    private fun retrieveEventsToEnableElapsed(): Int {
        // Casting activity to Context requires a non-null activity. Every read and write of the
        // counter depends on this.
        return PreferenceManager.getDefaultSharedPreferences(activity as Context)
            .getInt(eventCountKey, 0)
    }

    private fun isShowProbabilityConditionMet(placement: String): Boolean {
        // The draw is a whole number from 0 to 100, and the check passes when it is at most the
        // probability. With the default of 60, the draws 0 to 60 pass, which is 61 of 101
        // outcomes, about 60.4%.
        val random = (Math.random() * 101).toInt()
        val probability = getDisplayProbability(placement)
        val isConditionMet: Boolean = random <= probability
        if (!isConditionMet) logger.debug(
            "Native won't show, display probability not reached - random: $random, probability: $probability"
        )
        return isConditionMet
    }

    private fun isEventsToEnableConditionMet(): Boolean {
        val eventsElapsed = retrieveEventsToEnableElapsed()
        // The comparison is strict. With eventsToEnable = 3, the ad becomes eligible only once the
        // stored count reaches 4.
        val isConditionMet: Boolean = eventsElapsed > eventsToEnable
        if (!isConditionMet) logger.debug(
            "Native won't show, events elapsed is not greater than events to enable - eventsToEnable: $eventsToEnable, elapsed: $eventsElapsed"
        )
        return isConditionMet
    }

    private fun isCooldownConditionMet(): Boolean {
        val now: Long = Date().time
        // A null lastExhibition counts as 0, so elapsed becomes the whole epoch time and the check
        // passes.
        val elapsed: Long = now - (lastExhibition?.time ?: 0)
        // Example: with a cooldown of 30 and a close 20 s ago, 20000 < 30000, so the check fails
        // until 30 s have passed.
        val isConditionMet: Boolean = elapsed >= (cooldownInSec * 1000)
        if (!isConditionMet) logger.debug(
            "Native won't show, cooldown time not reached - cooldown: $cooldownInSec, elapsed: ${elapsed / 1000}"
        )
        return isConditionMet
    }

    /**
     * Reads the count, adds 1 and writes it back. apply() updates the in-memory preferences at
     * once and writes to disk asynchronously.
     */
    fun incrementEventsToEnable() {
        val eventsToEnableInterstitial = retrieveEventsToEnableElapsed() + 1
        saveEventsToEnable(eventsToEnableInterstitial)
    }

    private fun saveEventsToEnable(eventsToEnableInterstitial: Int) {
        val sharedPref =
            PreferenceManager.getDefaultSharedPreferences(activity as Context)
        val editor = sharedPref.edit()
        editor.putInt(eventCountKey, eventsToEnableInterstitial)
        editor.apply()
    }

    private fun getDisplayProbability(placement: String): Int {
        return placementsDisplayProbabilities[placement] ?: defaultDisplayProbability
    }

    fun show(
        triggerName: String,
        placement: String,
        placementMap: Map<String,Any?>,
        networkAd: NetworkAd?,
        data: Map<String, Any?>
    ) {
        // A placement map without a size entry is ignored. The size is later passed to onAdOpened
        // and onAdClosed as a string.
        if(placementMap["size"] == null) {
            logger.debug("Native not size in placement: $placementMap not executed")
            return
        }


        // The "show" entry is stringified and parsed. Any value other than 1 skips display,
        // including a missing or non-numeric value.
        if("${placementMap["show"]}".toDoubleOrNull() == 1.0) {
            logger.debug("Showing  triggerName: $triggerName ad [placement = $placement]", networkAd)
            logger.debug("Show  triggerName: $triggerName")
            // The model is parsed before the null check on networkAd, so even a skipped show can
            // update isAdjustNotViewContainer.
            val model = modelNative(data,triggerName)
            if(networkAd != null){
                // The ad must be an AppLovinNativeAdNetworkAd, either directly or wrapped in an
                // InterceptableNetworkAd. Any other type fails the cast. presentedAd stores the
                // unwrapped adapter, while the open paths receive the original object.
                val adNetwork = if(networkAd is InterceptableNetworkAd) {
                    networkAd.networkAd as AppLovinNativeAdNetworkAd
                } else {
                    networkAd as AppLovinNativeAdNetworkAd
                }
                logger.verbose("preparing the native view ,triggerName: $triggerName")
                this.presentedAd = adNetwork

                // The adapter reports back through one of two callbacks. showNativeAdViewGroup
                // carries a size and position and selects the advanced path. showNative carries
                // only the view and selects the simple path.
                adNetwork.presentNativeAd(model, placementMap, object : NativeAdViewGroup {
                    override fun showNativeAdViewGroup(
                        view: View,
                        width: Float,
                        height: Float,
                        y: Float,
                        x: Float,
                        typeNative: String
                    ) {
                        // Both callbacks force-unwrap activity, so it must still be set when the
                        // adapter responds. A finishing activity skips display.
                        val currentActivity = activity!!
                        if (!currentActivity.isFinishing) {
                            logger.verbose("finish preparing native view ,triggerName: $triggerName")
                            // isAdvancet is set before openAdNative, so any rotation handled from
                            // now on moves the container, not its child.
                            this@NativeAdPresenter.isAdvancet = true
                            positionInitX = x
                            positionInitY = y


                            openAdNative(
                                placement,
                                view,
                                networkAd,
                                triggerName,
                                placementMap,
                                model,
                                width,
                                height
                            )

                            // (-0.1).roundToLong() evaluates to 0, so the container jumps straight
                            // to (x, y) without animating. The move runs after openAdNative has
                            // attached the view.
                            if (hasContainer()) containerView.animate().x(x).y(y).setDuration((-0.1).roundToLong())
                        }
                    }
                    override fun showNative(
                        view: View
                    ) {
                        this@NativeAdPresenter.isAdvancet = false
                        val currentActivity = activity!!
                        if (!currentActivity.isFinishing) {
                            this@NativeAdPresenter.openAdNativeNotAdvanced(
                                placement,
                                view,
                                networkAd,
                                triggerName,
                                placementMap,
                                model
                            )
                        }
                    }
                })

            } else {
                logger.debug("Show PlacementMap: $placementMap not executed")
            }

        } else {
            logger.debug("Hide PlacementMap: $placementMap not executed")
        }
    }

    private fun openAdNative(placement: String, view: View, networkAd: NetworkAd, triggerName: String, placementMap: Map<String,Any?>, model: SmartAd?, width: Float, height: Float) {
        // The container stays hidden while its children are replaced and is shown again further
        // down.
        if (hasContainer()) this@NativeAdPresenter.containerView.visibility = View.GONE

        // Existing children are cleared, and so is the container if the incoming view already has
        // a parent, before the new view is added.
        if (hasContainer() && (view.parent != null || this@NativeAdPresenter.containerView.childCount > 0)) {
            this@NativeAdPresenter.containerView.removeAllViews()
        }
        logger.verbose("execute  openAdNative ,triggerName: $triggerName")
        // Without a container, params is null and all the size assignments are skipped.
        val params : ViewGroup.LayoutParams? =  if (hasContainer()) this@NativeAdPresenter.containerView.layoutParams else null
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.MATCH_PARENT
        // placementShown is set before the container check so that, in the error branch,
        // onNetworkAdError finds a placement and forwards the failure through onPresentingAdError,
        // which clears it again.
        this@NativeAdPresenter.placementShown = placement
        if (hasContainer()) {
            // The tag is the placement name. hiddenNativeAd and
            // validationAlterActivityVisibilityNative find the view by this tag.
            view.tag = placement
            this@NativeAdPresenter.containerView.setClickable(false)
            this@NativeAdPresenter.containerView.setBackgroundColor(Color.TRANSPARENT)
            // The view sits at the container's origin, because in this path the container carries
            // the position.
            view.x = 0f
            view.y = 0f
            // The size is rounded to whole pixels. For example, a width of 320.6 becomes 321.
            params?.width = width.roundToInt()
            params?.height = height.roundToInt()
            if (view.parent != null) {
                this@NativeAdPresenter.containerView.removeView(view)
            }
            // addView needs the view to have no parent, which is why it is detached above.
            this@NativeAdPresenter.containerView.addView(view)
            this.onNetworkAdOpened(networkAd)
            listener.onAdOpened(networkAd, placement, triggerName, placementMap["size"].toString())

            // positionNative also enables the orientation listener. A null model leaves the stored
            // coordinates as they were but still enables the listener.
            val nativeAdFormat: NativeAdFormat? = model?.smartAdsModel?.nativeAdFormat
            positionNative(nativeAdFormat)


            logger.verbose("finish openAdNative success ,triggerName: $triggerName")
            // The container ends VISIBLE after the toggles and the invalidation of the root decor
            // view.
            this@NativeAdPresenter.containerView.visibility = View.VISIBLE
            val activity = activity
            activity?.window?.decorView?.rootView?.invalidate()
            this@NativeAdPresenter.containerView.visibility = View.GONE
            this@NativeAdPresenter.containerView.visibility = View.VISIBLE

            activityNativePresentation = activity
        } else {
            logger.verbose("CONTAINER VIEW NULL ,triggerName: $triggerName")
            // Without a container, the ad is reported as AD_ERROR. Because placementShown is
            // already set, the listener receives onAdPresentationError.
            onNetworkAdError(
                networkAd,
                NetworkAdPresentationError(
                    NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR,
                    "CONTAINER VIEW NULL, NATIVEAD NOT DISPLAY ,triggerName: $triggerName"
                )
            )
            logger.verbose("finish openAdNative error ,triggerName: $triggerName")
        }
    }

    private fun openAdNativeNotAdvanced(placement: String, view: View, networkAd: NetworkAd, triggerName: String, placementMap: Map<String,Any?>, model: SmartAd?) {
            logger.verbose("execute  openAdNative ,triggerName: $triggerName")
            // Unlike the advanced path, this clears only when the container already has children.
            if (hasContainer() && this@NativeAdPresenter.containerView.childCount > 0) {
                this@NativeAdPresenter.containerView.removeAllViews()
            }
            val params : ViewGroup.LayoutParams? =  if (hasContainer()) this@NativeAdPresenter.containerView.layoutParams else null
            params?.width = ViewGroup.LayoutParams.MATCH_PARENT
            params?.height = ViewGroup.LayoutParams.MATCH_PARENT
            // Set before the container check for the same reason as in openAdNative: the error
            // branch needs a placement in order to report the failure.
            this.placementShown = placement

        if (hasContainer()) {
            // The tag lets the hide paths find this view by placement.
            view.tag = placement
            this@NativeAdPresenter.containerView.setBackgroundColor(Color.TRANSPARENT)
            this@NativeAdPresenter.containerView.isClickable = false
            if (view.parent != null) {
                this@NativeAdPresenter.containerView.removeView(view)
            }
            this@NativeAdPresenter.containerView.addView(view)
            this.onNetworkAdOpened(networkAd)
            listener.onAdOpened(networkAd, placement, triggerName, placementMap["size"].toString())

            val nativeAdFormat: NativeAdFormat? = model?.smartAdsModel?.nativeAdFormat
            positionNative(nativeAdFormat)
            logger.verbose("finish openAdNative success ,triggerName: $triggerName")


            val activity = activity
            activityNativePresentation = activity
            // The container is pinned at (0, 0) with zero duration, because in this path
            // changeRotation moves the child view, not the container.
            this@NativeAdPresenter.containerView.animate().x(0F).y(0F).setDuration((-0.1).roundToLong())
            this@NativeAdPresenter.containerView.visibility = View.GONE
            this@NativeAdPresenter.containerView.visibility = View.VISIBLE
            val dcView = activity?.window?.decorView?.rootView
            dcView?.invalidate()
        } else {
            logger.verbose("CONTAINER VIEW NULL ,triggerName: $triggerName")
            onNetworkAdError(
                networkAd,
                NetworkAdPresentationError(
                    NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR,
                    "CONTAINER VIEW NULL, NATIVEAD NOT DISPLAY ,triggerName: $triggerName"
                )
            )
            logger.verbose("finish openAdNative error ,triggerName: $triggerName")
        }
    }

    /**
     * Tries three conversions in turn and moves to the next one only when the previous one throws:
     * ConvertStringInJson, then a Gson round-trip into SmartAdModelList, then a round-trip into
     * SmartAd. If all three throw, it logs and returns null.
     */
    private fun modelNative(data: Map<String, Any?>, triggerName: String): SmartAd? {
        val gson = Gson()
        var model: SmartAd? = null
        try {
            model = ConvertStringInJson.getSmartAdFromMap(data)
        } catch (e: Exception) {
            try {

                // If Gson returns null here without throwing, model stays null and the SmartAd
                // fallback is not tried.
                val modelNativeLocal = gson.fromJson(gson.toJson(data), SmartAdModelList::class.java)
                if(modelNativeLocal != null) {
                    var nativeAdFormat: NativeAdFormat? = null
                    var nativeAdTheme: NativeAdTheme? = null
                    if (modelNativeLocal.smartAdsModel != null) {
                        // Later entries override earlier ones field by field. For example, if
                        // entry 0 has format A and theme T and entry 1 has only format B, the
                        // result is format B with theme T.
                        for (i in modelNativeLocal.smartAdsModel.indices) {
                            if (modelNativeLocal.smartAdsModel[i].nativeAdFormat != null) {
                                nativeAdFormat = modelNativeLocal.smartAdsModel[i].nativeAdFormat
                            }
                            if (modelNativeLocal.smartAdsModel[i].nativeAdTheme != null) {
                                nativeAdTheme = modelNativeLocal.smartAdsModel[i].nativeAdTheme
                            }
                        }
                    }
                    val smartAdModel = SmartAdModel(nativeAdFormat, nativeAdTheme)
                    model = SmartAd(smartAdModel)
                }
            } catch (e: Exception) {
                try {
                    model = gson.fromJson(gson.toJson(data), SmartAd::class.java)
                } catch (e: Exception) {
                    logger.error(
                        "Error when trying to convert the date coming in the trigger " + triggerName + " error: " + e.message
                    )
                    logger.error("data: $data")
                }
            }
        }
        // isAdjustNotViewContainer is only overwritten when the model supplies a value.
        if (model != null) {
            if (model.smartAdsModel != null) {
                if (model.smartAdsModel.isAdjustNotViewContainer != null) {
                    isAdjustNotViewContainer = model.smartAdsModel.isAdjustNotViewContainer ?: false
                }
            }
        }
        logger.verbose("Result triggerName: $triggerName Convert Object Native $model")
        return model
    }

    /**
     * Runs on the UI thread from the orientation listener. orientation is one of the four
     * constants, and lastOrientation is the raw sensor reading in degrees, which is only logged.
     */
    private fun changeRotation(orientation: Int, lastOrientation: Int) {


        // In simple mode the target is the container's first child, the ad view. In advanced mode
        // view stays null and the container is moved instead.
        var view: View? = null

        if( this@NativeAdPresenter.containerView != null && containerView.childCount > 0 && !isAdvancet) {
            view = this@NativeAdPresenter.containerView.get(0)
        }

        // In each orientation branch, a move happens when stored coordinates exist and differ from
        // the view's. In advanced mode view is null, so the coordinates always count as different
        // and the container moves.
        if (orientation == ORIENTATION_PORTRAIT_NORMAL) {
            if (positionX != null && positionY != null) {
                // A move happens when either stored coordinate differs from the view's. When
                // neither differs, only advanced mode still moves the container in the branch
                // below.
                if (positionX != view?.x || positionY != view?.y) {
                    if (isAdvancet) {
                        setPositionContainerRotation(positionX, positionY, containerView)
                        logger.debug(" orientation native PORTRAIT x: $positionX , y:$positionY orientationValue:$lastOrientation ")
                    } else {
                        if (view != null) {
                            setPositionContainerRotation(positionX, positionY, view)
                        }
                        logger.debug(" orientation native PORTRAIT x: $positionX , y:$positionY orientationValue:$lastOrientation ")
                    }
                } else if (isAdvancet) {
                    setPositionContainerRotation(positionX, positionY, containerView)
                    logger.debug(" orientation native PORTRAIT x: $positionX , y:$positionY orientationValue:$lastOrientation ")
                }
            } else if (isAdvancet) {
                setPositionContainerRotation(positionX, positionY, containerView)
                logger.debug(" orientation native PORTRAIT x: $positionX , y:$positionY orientationValue:$lastOrientation ")
            } else {
                logger.verbose("[ORIENTATION] Definitions for current orientation not found, will use fallback: PORTRAIT orientationValue:$lastOrientation")
            }
        } else if (orientation == ORIENTATION_LANDSCAPE_NORMAL) {
            // Landscape-normal, the right edge pointing up, uses the landscapeLeft coordinates.
            if (landscapeLeftX != null && landscapeLeftY != null) {
                if (landscapeLeftX != view?.x || landscapeLeftY != view?.y) {
                    if (isAdvancet) {
                        setPositionContainerRotation(
                            landscapeLeftX,
                            landscapeLeftY,
                            containerView
                        )
                    } else if (view != null) {
                        setPositionContainerRotation(
                            landscapeLeftX,
                            landscapeLeftY,
                            view
                        )
                    }
                    logger.debug(" orientation native LANDSCAPE LEFT x: $landscapeLeftX , y:$landscapeLeftY orientationValue:$lastOrientation")
                }
            } else if(isAdvancet) {
                setPositionContainerRotation(
                        landscapeLeftX,
                        landscapeLeftY,
                        containerView
                )
            } else {
                logger.verbose("[ORIENTATION] Definitions for current orientation not found, will use fallback: landscapeLeft orientationValue:$lastOrientation")
            }
        } else if (orientation == ORIENTATION_PORTRAIT_INVERTED) {
            // Portrait-inverted uses the upside-down coordinates. Without them nothing moves, in
            // either mode.
            if (portraitUpsidedownX != null && portraitUpsidedownY != null) {
                if (portraitUpsidedownX != view?.x || portraitUpsidedownY != view?.y) {
                    if (isAdvancet) {
                        setPositionContainerRotation(
                            portraitUpsidedownX,
                            portraitUpsidedownY,
                            containerView
                        )
                    } else if (view != null) {
                        setPositionContainerRotation(
                            portraitUpsidedownX,
                            portraitUpsidedownY,
                            view
                        )
                    }

                    logger.debug(" orientation native PORTRAIT UPSIDEDOWN x: $portraitUpsidedownX , y:$portraitUpsidedownY orientationValue:$lastOrientation")

                }
            } else if (isAdvancet) {
                if(portraitUpsidedownX != null && portraitUpsidedownY != null) {
                    setPositionContainerRotation(
                        portraitUpsidedownX,
                        portraitUpsidedownY,
                        containerView
                    )
                }
            } else {
                logger.verbose("[ORIENTATION] Definitions for current orientation not found, will use fallback: portraitUpsidedown orientationValue:$lastOrientation")
            }
        } else if (orientation == ORIENTATION_LANDSCAPE_INVERTED) {
            // Landscape-inverted, the left edge pointing up, uses the landscapeRight coordinates.
            if (landscapeRightX != null && landscapeRightY != null) {
                if (landscapeRightX != view?.x || landscapeRightY != view?.y) {
                    if (isAdvancet) {
                        setPositionContainerRotation(
                            landscapeRightX,
                            landscapeRightY,
                            containerView
                        )
                    } else if (view != null) {
                        setPositionContainerRotation(
                            landscapeRightX,
                            landscapeRightY,
                            view
                        )
                    }

                    logger.debug(" orientation native LANDSCAPE RIGHT X: $landscapeRightX , y:$landscapeRightY orientationValue:$lastOrientation")

                }
            } else if (isAdvancet) {
                if (landscapeRightX != null && landscapeRightY != null) {
                    setPositionContainerRotation(
                        landscapeRightX,
                        landscapeRightY,
                        containerView
                    )
                }
            } else {
                logger.verbose("[ORIENTATION] Definitions for current orientation not found, will use fallback: landscapeRight orientationValue:$lastOrientation")
            }
        }
    }

    /**
     * With a null view nothing happens. With a null coordinate the move is skipped, but the view
     * is still set VISIBLE and the update is logged.
     */
    private fun setPositionContainerRotation(xPos: Float?, yPos: Float?, view: View?) {
        if(view != null) {
            if(xPos != null && yPos != null) {
                val currentActivity = AppEngine.instance().currentActivity
                // The hide and the zero-duration move, (-0.1).roundToLong() = 0, are posted
                // through runOnUIThread with the AppEngine current activity.
                runOnUIThread(currentActivity) {
                    view.visibility = View.GONE
                    view?.animate()?.x(xPos)?.y(yPos)?.setDuration((-0.1).roundToLong())
                }
            }
            // Set VISIBLE right after the post, outside the runOnUIThread block.
            view?.visibility = View.VISIBLE

            logger.verbose("[ORIENTATION] finish update x: $xPos e y: $yPos view ")
        }
    }
    /**
     * Copies each coordinate only when the model supplies it, so a value missing from a new model
     * keeps the previous ad's value. The listener is enabled afterwards, once the coordinates are
     * in place.
     */
    private fun positionNative(nativeAdFormat: NativeAdFormat?) {
        if(nativeAdFormat?.portrait?.position?.x != null) {
            positionX = nativeAdFormat.portrait.position.x.toFloat()
        }

        if(nativeAdFormat?.portrait?.position?.y != null) {
            positionY = nativeAdFormat.portrait.position.y.toFloat()
        }

        if(nativeAdFormat?.portraitUpsideDown?.position?.x != null) {
            portraitUpsidedownX = nativeAdFormat.portraitUpsideDown.position.x.toFloat()
        }

        if(nativeAdFormat?.portraitUpsideDown?.position?.y != null) {
            portraitUpsidedownY = nativeAdFormat.portraitUpsideDown.position.y.toFloat()
        }
        if(nativeAdFormat?.landScapeRight?.position?.x != null) {
            landscapeRightX = nativeAdFormat.landScapeRight.position.x.toFloat()
        }

        if(nativeAdFormat?.landScapeRight?.position?.y != null) {
            landscapeRightY = nativeAdFormat.landScapeRight.position.y.toFloat()
        }
        if(nativeAdFormat?.landScapeLeft?.position?.x != null) {
            landscapeLeftX = nativeAdFormat.landScapeLeft.position.x.toFloat()
        }

        if(nativeAdFormat?.landScapeLeft?.position?.y != null) {
            landscapeLeftY = nativeAdFormat.landScapeLeft.position.y.toFloat()
        }

        orientationListener.enable()
    }

    /**
     * Maps raw sensor degrees to one of four orientations and calls changeRotation when the
     * accepted orientation changes. Its context comes from the activity at construction time.
     */
    private val orientationListener =
    object :
        OrientationEventListener(activity?.applicationContext) {
        override fun onOrientationChanged(orientation: Int) {
            // Readings are ignored unless an ad is presented, or flat-device readings reported as
            // ORIENTATION_UNKNOWN, or readings within 500 ms of the last processed one.
            if (!this@NativeAdPresenter.isPresenting()) {
                return
            }
            if (orientation == ORIENTATION_UNKNOWN) {
                return
            }
            if (System.currentTimeMillis() - orientationDelay < ORIENTATION_DELAY) {
                return
            }
            val lastOrientation: Int = this@NativeAdPresenter.mOrientation
            // The cast to WindowManager needs a non-null activity at the time the event arrives.
            val display =
                (this@NativeAdPresenter.activity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            val screenOrientation = display.rotation
            // Degree bands: 45–134 maps to landscape-inverted, 135–224 to portrait-inverted,
            // 225–314 to landscape-normal, and the rest, 315–359 and 0–44, to portrait-normal.
            // Each band is accepted only when the display rotation agrees: 90° or 270° for the
            // landscape bands, 0° or 180° for the portrait bands. The empty branches leave
            // mOrientation unchanged.
            if (orientation >= 45 && orientation < 135) {
                // Example: a reading of 100° with display rotation ROTATION_90 and mOrientation 1
                // sets mOrientation to 4. changeRotation(4, 100) then applies the landscapeRight
                // coordinates.
                if (screenOrientation != Surface.ROTATION_90 && screenOrientation != Surface.ROTATION_270 || this@NativeAdPresenter.mOrientation == this@NativeAdPresenter.ORIENTATION_LANDSCAPE_INVERTED) {
                } else {
                    this@NativeAdPresenter.mOrientation =
                        this@NativeAdPresenter.ORIENTATION_LANDSCAPE_INVERTED
                }
            } else if (orientation >= 135 && orientation < 225) {
                if (screenOrientation != Surface.ROTATION_0 && screenOrientation != Surface.ROTATION_180 || mOrientation == ORIENTATION_PORTRAIT_INVERTED) {
                } else {
                    this@NativeAdPresenter.mOrientation =
                        this@NativeAdPresenter.ORIENTATION_PORTRAIT_INVERTED
                }
            } else if (orientation >= 225 && orientation < 315) {
                if (screenOrientation != Surface.ROTATION_90 && screenOrientation != Surface.ROTATION_270 || this@NativeAdPresenter.mOrientation == this@NativeAdPresenter.ORIENTATION_LANDSCAPE_NORMAL) {
                } else {
                    this@NativeAdPresenter.mOrientation =
                        this@NativeAdPresenter.ORIENTATION_LANDSCAPE_NORMAL
                }
            } else {
                if (screenOrientation != Surface.ROTATION_0 && screenOrientation != Surface.ROTATION_180 || this@NativeAdPresenter.mOrientation == this@NativeAdPresenter.ORIENTATION_PORTRAIT_NORMAL) {
                } else {
                    this@NativeAdPresenter.mOrientation =
                        this@NativeAdPresenter.ORIENTATION_PORTRAIT_NORMAL
                }
            }
            // The throttle clock restarts after every event that gets past the early returns,
            // whether or not the orientation changed.
            orientationDelay = System.currentTimeMillis()
            if (lastOrientation != this@NativeAdPresenter.mOrientation) {
                val currentActivity = AppEngine.instance().currentActivity
                runOnUIThread(currentActivity) {
                    changeRotation(
                            this@NativeAdPresenter.mOrientation,
                            orientation
                    )
                }
            }
        }
    }

    override fun onNetworkAdOpened(networkAd: NetworkAd) {
        // The first ad opened after an ad presentation request is considered to
        // be the ad that is responding to it.
        logger.verbose("nativeAdOnScreen", networkAd)
        // The timer is reset only while a placement is marked as shown.
        if (placementShown != null) {
            adPresentationStartTimer.reset()
        }
    }

    /**
     * A click stops rotation handling and reports leaving the application for the current
     * placement, if there is one.
     */
    override fun onNetworkAdClicked(networkAd: NetworkAd) {
        logger.debug("onNetworkAdClicked", networkAd)
        orientationListener.disable()
        placementShown?.let { listener.onAdLeaveApplication(networkAd, it) }
    }

    /**
     * The listener-interface close only resets the timer. placementShown, presentedAd and the
     * cooldown clock are cleared or stamped only by the four-argument overload below.
     */
    override fun onNetworkAdClosed(networkAd: NetworkAd) {
        adPresentationStartTimer.reset()
        logger.verbose("onAdClosed", networkAd)
    }

    /**
     * Full teardown: clears the presentation state, disables rotation handling, starts the
     * cooldown and notifies the listener.
     */
    fun onNetworkAdClosed(networkAd: NetworkAd, placement: String, trigger: String, nativeAdFormat: String) {
        adPresentationStartTimer.reset()
        logger.verbose("onAdClosed", networkAd)
        placementShown = null
        this@NativeAdPresenter.presentedAd = null
        orientationListener.disable()
        // From here, isCooldownConditionMet measures elapsed time against this moment.
        lastExhibition = Date()
                listener.onAdClosed(networkAd,placement,trigger,nativeAdFormat)

    }

    /**
     * With no placement shown, the error is only logged and the listener is disabled. Nothing is
     * forwarded to the presenter listener.
     */
    override fun onNetworkAdError(networkAd: NetworkAd,error: NetworkAdPresentationError) {
        logger.debug("onNetworkAdError", networkAd)
        orientationListener.disable()
        placementShown?.let { onPresentingAdError(networkAd, it, error) }
    }

    override fun trackAdRevenue(
        revenue: Double?,
        networkName: String?,
        adUnitId: String?,
        placement: String?
    ) {
        listener.trackAdRevenue(revenue, networkName, adUnitId, placement)
    }

    /**
     * Removes the view tagged with this placement and closes the presentation. If no child carries
     * the tag, nothing is removed and no close callback is sent.
     */
    fun hiddenNativeAd(
        presentedAd: PresentedAd,
        placement: String,
        triggerName: String,
        placementMap: Map<String,Any?>
    ) {
        logger.debug("Native Hide placement: $placement ,triggerName: $triggerName")
        if (hasContainer() && containerView.childCount > 0) {
            // findViewWithTag matches on equals against the placement string that the open paths
            // stored as the tag.
            val view = containerView.findViewWithTag<View>(placement)
            if (view != null) {
                if (view.tag != null) {
                    if (view.tag.toString() == placement) {
                        containerView.removeView(view)
                        // The close is reported with the ad held by the given PresentedAd, not
                        // with the presenter's own presentedAd field.
                        this.onNetworkAdClosed(
                            presentedAd.presentedAd,
                            placement,
                            triggerName,
                            placementMap["size"].toString()
                        )
                    }
                }
            }
        }
    }

    /**
     * Removes the tagged view when it exists. The close then runs whenever presentedAd is set,
     * even if no tagged view was found, and typeAd is passed as the format string.
     */
    fun validationAlterActivityVisibilityNative(placement: String, triggerName: String, typeAd: String) {
        if (hasContainer() && containerView.childCount > 0) {
            val view = containerView.findViewWithTag<View>(placement)
            if (view != null) {
                this@NativeAdPresenter.containerView.removeView(view)
            }
        }
        // The field is copied to a local so it can be null-checked and passed on as a non-null
        // value.
        val presentedAd = this.presentedAd
        if(presentedAd != null)
        {
            this.onNetworkAdClosed(presentedAd, placement, triggerName, typeAd)
        }
    }
}
