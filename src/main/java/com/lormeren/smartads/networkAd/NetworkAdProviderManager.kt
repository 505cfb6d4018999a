/*
 * Starts the ad SDKs and tracks which of them have finished. initializeAdNetworks stores a
 * completion callback, marks AppLovin and Amazon as unfinished, then initializes AppLovin MAX on
 * the UI thread with the current monetization permission; initializeAmazon is a separate call.
 * Each SDK reports completion through setInitializationAsFinished, which clears the status map
 * once both are done. The stored callback runs from AppLovin's completion handler, so it does not
 * wait for Amazon.
 */
package com.lormeren.smartads.networkAd

import android.app.Activity
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.privacymanager.PrivacyManager
import com.lormeren.appengine.privacymanager.jsonmodel.Permission
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderType
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.common.consent
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.entity.NetworkConfigModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.URLHelper
import java.util.EnumMap

object NetworkAdProviderManager {
    /**
     * Set to true at the end of initializeAmazon and never reset here.
     */
    var isInitializationAmazon = false
    private val logger: Logger = Logger.getLogger("SmartAds", NetworkAdProviderManager::class.java.simpleName)
    /**
     * Holds entries only between populateNetworksInitializationStatus and the moment all values
     * are true; while it is empty, completion reports are ignored.
     */
    private val networksInitializationStatus = EnumMap<NetworkModel, Boolean>(NetworkModel::class.java)
    /**
     * Replaced on every initializeAdNetworks call, so only the latest callback runs when AppLovin
     * finishes.
     */
    private var providerInitializationListener: (() -> Unit)? = null

    fun initializeAdNetworks(activity: Activity, tags: EnumMap<NetworkModel, ArrayList<NetworkConfigModel>>, onProvidersInitialized: () -> Unit) {
        this.providerInitializationListener = onProvidersInitialized
        populateNetworksInitializationStatus()

        // The permission is read inside the block, so the value current when the UI thread runs it
        // is the one used.
        runOnUIThread {
            // AppLovin
            val permission = PrivacyManager.getPermission(ProviderType.MONETIZATION, NetworkModel.APPLOVIN.privacyName)
            initializeAppLovinMax(activity, permission)
        }
    }

    /**
     * Pushes the current AppLovin permission to the SDK again; only AppLovin is updated, and a
     * null permission leaves the SDK setting untouched.
     */
    fun updateProvidersGDPRConsent(activity: Activity) {
        val permission = PrivacyManager.getPermission(ProviderType.MONETIZATION, NetworkModel.APPLOVIN.privacyName)
        logPrivacy("Updating AppLovinMax consent to '$permission'")
        permission?.let { AppLovinPrivacySettings.setHasUserConsent(it.consent(), activity) }
    }

    private fun populateNetworksInitializationStatus() {
        networksInitializationStatus[NetworkModel.APPLOVIN] = false
        networksInitializationStatus[NetworkModel.AMAZON] = false
    }

    /**
     * Reports for networks missing from the map, including any that arrive after the map was
     * cleared, are dropped.
     */
    private fun setInitializationAsFinished(network: NetworkModel) {
        if (networksInitializationStatus.containsKey(network)) {
            networksInitializationStatus[network] = true
            callListenerIfInitializationFinished()
        }
    }

    private fun callListenerIfInitializationFinished() {
        // For example, after AppLovin finishes the map is {APPLOVIN=true, AMAZON=false}, so it
        // stays; once Amazon also finishes no false value is left and the map is emptied.
        if (networksInitializationStatus.filterValues { it == false }.isEmpty()) {
            networksInitializationStatus.clear()
        }
    }

    private fun getParameterFromFirstTag(tags: List<NetworkConfigModel>?, paramName: String, network: NetworkModel) : String? {
        return tags?.let {
            try {
                if (it.isNotEmpty()) {
                    URLHelper.decodeQueryString(it.first().value)[paramName]
                } else {
                    logger.error("Could not initialize ${network.name}. $paramName is null")
                    null
                }
            } catch (e: Exception) {
                logger.error("Could not parse ${network.name} $paramName [tags = $tags]")
                null
            }
        }
    }

    /**
     * Initializes the AppLovin SDK with MAX mediation and marks AppLovin as initialized once the SDK is ready.
     *
     * @param permission monetization permission for AppLovin
     */
    internal fun initializeAppLovinMax(activity: Activity, permission: Permission?) {
        // Set on the shared instance before initializeSdk so the SDK starts with MAX mediation.
        AppLovinSdk.getInstance(activity).mediationProvider = "max"
        // The completion handler marks AppLovin finished, sets the app's AppLovin user id on the
        // SDK, then invokes the stored callback.
        AppLovinSdk.getInstance("YOUR_APPLOVIN_SDK_KEY", AppLovinSdkSettings(activity), activity).initializeSdk { config: AppLovinSdkConfiguration? ->
            setInitializationAsFinished(NetworkModel.APPLOVIN)
            if (AppEngine.instance().isIntranet) logger.verbose("Finish Initialized AppLovinSdk SDK")
            if (AppEngine.instance().isIntranet) logger.verbose("InstallID AppLovin = ${AppEngine.instance().appLovinUserId}")
            AppLovinSdk.getInstance(activity).userIdentifier = AppEngine.instance().appLovinUserId
            providerInitializationListener?.invoke()
        }
        // Verbose SDK logging is turned on only for intranet builds.
        if (AppEngine.instance().isIntranet) {
            AppLovinSdk.getInstance(activity).settings.apply { isVerboseLogging = true }
        }
    }

    private fun logPrivacy(msg: String) {
        if (AppEngine.instance().isIntranet) {
            logger.verbose("[PRIVACY] $msg")
        }
    }

    /**
     * Must run after initializeAdNetworks has filled the status map; if it runs first, its report
     * is ignored and the later reset leaves Amazon marked unfinished, so the map never clears.
     */
    fun initializeAmazon(activity: Activity) {
        if (AppEngine.instance().isIntranet) {
            logPrivacy("Initializing amazon SDK Max...)")
        }

        // Registers the app id from AdTypeManager, then declares MAX as the mediating network and
        // MRAID 1.0 to 3.0 support under a custom policy.
        AdRegistration.getInstance(AdTypeManager.amazonAppId, activity)
        AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.MAX))
        AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
        // Test mode follows AdTypeManager.testModel.
        AdRegistration.enableTesting(AdTypeManager.testModel)
        logPrivacy("Finish Initialized amazon SDK Max...)")
        // Completion is reported right after the synchronous registration calls, with no SDK
        // callback to wait for.
        setInitializationAsFinished(NetworkModel.AMAZON)
        isInitializationAmazon = true

        if (AppEngine.instance().isIntranet) {
            logger.debug("[STD][INT][AMZN] initializeAmazon [testMode:${AdTypeManager.testModel}] [amazonAppId:${AdTypeManager.amazonAppId}")
        }
    }
}
