/*
 * Runs the privacy consent flow. On start it first tries to resend a consent that was cached as
 * pending, and only then loads the regulation configuration from the service. The loaded
 * configuration goes to the local or remote configuration handlers, which take permissions from
 * one of several places: a cached or server consent, an opt-out or offline setting, a rule that
 * consent is not required, or a consent screen shown in InitialConsentActivity. Replies from the
 * screen come back through EventDispatcher observers, which are registered before the activity
 * starts. The activity reports its loading progress through the listener overrides, which update
 * load metrics. New consents are saved, applied to PrivacyManager, kept as pending and posted, and
 * a failed post is saved for resend.
 */
package com.lormeren.appengine.privacymanager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.appengine.http.LoadMetrics
import com.lormeren.appengine.http.LoadStatus
import com.lormeren.appengine.info.ApplicationInfo
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.privacymanager.activity.InitialConsentActivity
import com.lormeren.appengine.privacymanager.filemanager.PrivacyCacheManager
import com.lormeren.appengine.privacymanager.jsonmodel.CompleteUserConsent
import com.lormeren.appengine.privacymanager.jsonmodel.Permission
import com.lormeren.appengine.privacymanager.jsonmodel.PermissionGroup
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderType
import com.lormeren.appengine.privacymanager.jsonmodel.RegulationConfiguration
import com.lormeren.appengine.privacymanager.jsonmodel.UserConsent
import com.lormeren.appengine.privacymanager.jsonmodel.v3.ConsentListVO
import com.lormeren.appengine.privacymanager.jsonmodel.v3.ConsentVO
import com.lormeren.appengine.privacymanager.jsonmodel.v3.CountryRegulationResponse
import com.lormeren.appengine.privacymanager.jsonmodel.v3.IabVO
import com.lormeren.appengine.privacymanager.jsonmodel.v3.NetworkVO
import com.lormeren.appengine.privacymanager.jsonmodel.v3.PackageVO
import com.lormeren.appengine.utils.appendQueryStringField
import com.google.android.ump.ConsentInformation

/**
 * Implements the consent activity's listener so the screen can report when it is shown, closed and
 * loaded. Each instance keeps the state of one flow in its fields.
 */
class PrivacyFlowController : InitialConsentActivity.InitialConsentActivityListener {

    internal val logger = Logger.getLogger("AppEngine [PRIVACY]", this.javaClass.simpleName)
    internal val privacyService = PrivacyService()
    /**
     * Set by runPrivacyFlow and called by notifyFinish through a safe call, so finishing before a
     * flow has started does nothing.
     */
    internal var listener: IPrivacyFlowControllerListener? = null

    /**
     * Set to true each time a consent screen is requested, and back to false when the activity
     * reports that it closed.
     */
    var isRequestingInitialConsentFromUser = false
    /**
     * Guards handleRemoteConfiguration so it launches at most one consent screen. It is set to
     * true just before each launch there.
     */
    var isOpenWebVew: Boolean = false
    var initialConsentMetrics: LoadMetrics? = null
    /**
     * Counts every load start reported by the consent activity, including retries.
     */
    var initialConsentLoadAttempts = 0
    var regulationConfigMetrics: LoadMetrics? = null

    private var consentInformation: ConsentInformation? = null

    /**
     * While true, handleRemoteConfiguration skips its first screen launch and goes straight to the
     * consentRequired and consent checks.
     */
    internal var isCache = false;

    /**
     * Stores the listener first so that any later notifyFinish reaches it. The configuration load
     * is started only inside the resend callback, so it waits until any pending consent has been
     * posted or given up on.
     */
    fun runPrivacyFlow(appId: String, advertisingId: String, listener: IPrivacyFlowControllerListener, activity: Activity) {
        if (AppEngine.instance().isIntranet) {
            this.logger.verbose("Starting privacy flow...")
        }

        this.listener = listener

        // tryToSendPreviousUserResponse calls this block on every one of its paths, so the
        // configuration load always runs once the resend has finished.
        tryToSendPreviousUserResponse(appId) {

            val appVersion = ApplicationInfo.getInstance().appVersion

            privacyService.loadConfigurationV3(appId = appId,
                    appVersion = appVersion,
                    advertisingId = advertisingId,
                    onSuccess = consentLoadedHandler(this, activity, listener),
                    onFailure = consentLoadErrorHandler(this))
        }

    }

    /**
     * Posts the given consent and calls onFinished on success or onError on failure. With a null
     * consent nothing is posted and neither callback runs.
     */
    private fun tryToSendErrorUserResponse(appId: String, consent: ConsentVO?, onFinished: () -> Unit, onError: () -> Unit) {

        consent?.let {
            privacyService.postLoadConsent(appId, consent,
                    onSuccess = {
                        if (AppEngine.instance().isIntranet) {
                            this.logger.verbose("Consent sent with success!")
                            PrivacyCacheManager.clearPendingConsent()
                        }

                        onFinished()
                    },
                    onFailure = {
                        if (AppEngine.instance().isIntranet) {
                            this.logger.error("Error sending user consent to the server!")
                        }
                        onError()
                    })
        }
    }

    /**
     * Converts the pending consent saved by handleNewConsent or handleNewConsentGdrp into a
     * ConsentVO and posts it. A failed post is saved for resend and the flow still continues. If
     * there is no pending consent, or its fields are incomplete, it goes straight to onFinished.
     */
    private fun tryToSendPreviousUserResponse(appId: String, onFinished: () -> Unit) {

        val pendingConsent = PrivacyCacheManager.getPendingConsent()
        if (pendingConsent == null) {
            onFinished()
            return
        }

        val consentsList = mutableListOf<ConsentListVO>()
        val regulationType = pendingConsent.regulationType
        val permissions = pendingConsent.permissions
        val configId = pendingConsent.configId
        val packageConfig = pendingConsent.packageConfig

        // All four must hold before anything is sent. The regulation type must not be blank, there
        // must be at least one permission, configId must be above zero, and the package must have
        // a non-empty url. For example, configId 0 leads to the log in the else branch, and
        // nothing is posted.
        if (!regulationType.isNullOrBlank()
                && permissions != null && permissions.isNotEmpty()
                && configId != null && configId > 0
                && packageConfig != null && packageConfig.url.isNotEmpty()) {

            this.logger.verbose("Trying to send previous user response")

            // map is used only for its side effects. Each permission adds one ConsentListVO: the
            // provider type name, a network entry for each provider with its consented flag, and
            // its IAB consent string. When iab is missing, iab is passed as null here.
            permissions.map {
                val networkList = mutableListOf<NetworkVO>()
                it.providers.map {
                    networkList.add(NetworkVO(it.name, it.consented))
                }

                it.iab?.let { iab ->
                    consentsList.add(ConsentListVO(it.providerType.name, IabVO(iab.consentString), networkList))
                } ?: consentsList.add(ConsentListVO(it.providerType.name, iab = null, networks = networkList))
            }

            // consentScreen falls back to "privacy-center" when the stored value is null or empty.
            // Both the idfa and idfv fields carry the same advertising id. The ids are widened to
            // Long to fit the VO.
            val consent = ConsentVO(pendingConsent.regulationType,
                    appVersion = ApplicationInfo.getInstance().appVersion,
                    consentScreen = if (pendingConsent.consentScreen?.isNotEmpty() == true) pendingConsent.consentScreen else "privacy-center",
                    configID = configId.toLong(),
                    idfa = AppEngine.instance().advertisingId,
                    idfv = AppEngine.instance().advertisingId,
                    consentLevel = pendingConsent.consentLevel?.toLong(),
                    welcome6Package = PackageVO(packageConfig.id?.toLong(), packageConfig.revision?.toLong(), packageConfig.url.toString()),
                    consentList = consentsList)

            // onFinished runs on both outcomes. A failure only adds a save of the consent for a
            // later resend.
            privacyService.postLoadConsent(appId, consent,
                    onSuccess = {
                        if (AppEngine.instance().isIntranet) {
                            this.logger.verbose("Consent sent with success!")
                        }
                        onFinished()
                    },
                    onFailure = {
                        if (AppEngine.instance().isIntranet) {
                            this.logger.error("Error sending user consent to the server!")
                        }
                        PrivacyCacheManager.saveResendConsent(consent)
                        onFinished()
                    })

        } else {
            // Logs the values that failed the check, so a dropped pending consent can be traced.
            this.logger.verbose("No pending consent to send. Result values: regulationType => ${pendingConsent.regulationType} \n" +
                    "permissions =>  ${permissions?.toString()}, \n" +
                    "configId => ${pendingConsent.configId}, \n" +
                    " url => ${packageConfig?.url?.toString()}")

            onFinished()
        }
    }

    /**
     * Makes config the current one. A cached consent wins: it is reapplied with the config's
     * overrides. Without one, the config's offlineBehavior is applied if present. If there is
     * neither, permissions are left unchanged. The flow finishes in every case.
     */
    internal fun handleLocalConfiguration(config: RegulationConfiguration) {
       if (AppEngine.instance().isIntranet) {
            this.logger.verbose("Using privacy configuration: ${config.id}")
       }
       PrivacyManager.currentConfig = config
       PrivacyCacheManager.getConsent()?.let {
           if (AppEngine.instance().isIntranet) {
               this@PrivacyFlowController.logger.verbose("Cached consent found! Using it")
           }
           handleExistingConsent(it, config.overrideConsent, PermissionSource.CACHED_USER_CONSENT)
       } ?: run {
           if (AppEngine.instance().isIntranet) {
               this@PrivacyFlowController.logger.verbose("Using OFFLINE configuration")
           }
           config.offlineBehavior?.let {
               PrivacyManager.updatePermissions(it, PermissionSource.OFFLINE_CONFIG)
           }
       }
       notifyFinish()
    }

    /**
     * Decides in a fixed order. A null config finishes at once. askForConsent false finishes
     * without touching permissions. Otherwise it may open the screen, then checks consentRequired,
     * then the server consent, then forceOptOut, and last asks the user. A null askForConsent
     * skips only the first screen launch.
     */
    internal fun handleRemoteConfiguration(
        config: RegulationConfiguration?,
        activity: Activity,
        askForConsent: Boolean? = true
    ) {

       if (config == null) {
            PrivacyManager.currentConfig
            notifyFinish()
       } else {

            if (AppEngine.instance().isIntranet) {
                this@PrivacyFlowController.logger.verbose("Using privacy configuration: ${config.id}")
            }
            if (askForConsent == false) {
                notifyFinish()
            } else {
                // Example: askForConsent true, isCache false, no screen open and a package
                // configured. The screen opens and the method returns without notifying; the reply
                // or error handlers continue from there. With no package it falls through to the
                // checks below.
                if (askForConsent == true && isCache == false && isOpenWebVew == false ) {
                    isOpenWebVew = true
                    PrivacyManager.currentConfig = config
                    PrivacyManager.currentConfig!!.packageConfig?.let {
                        requestConsentFromUser(
                            it.url,
                            PrivacyManager.currentConfig!!.packageLoadingTimeout,
                            activity,
                            onConsentReplied = remoteConsentRepliedHandler(config, this),
                            onError = remoteConsentErrorHandler(config, this)
                        )
                        return
                    }
                }

                // Only an explicit false applies here: it turns all four permission groups ON and
                // finishes. Null or true falls through to the consent checks.
                if (config.consentRequired != null) {
                    if (config.consentRequired == false) {
                        PrivacyManager.currentConfig = config
                        if (AppEngine.instance().isIntranet) {
                            this@PrivacyFlowController.logger.verbose("Consent NOT required")
                        }
                        PrivacyManager.updatePermissions(
                            PermissionGroup(
                                Permission.ON,
                                Permission.ON,
                                Permission.ON,
                                Permission.ON
                            ), PermissionSource.PERMISSION_NOT_REQUIRED
                        )
                        notifyFinish()
                        return
                    }
                }

                // A consent already stored on the server takes precedence over forceOptOut. Both
                // take precedence over asking the user.
                if (config.consent != null) {
                    if (AppEngine.instance().isIntranet) {
                        this@PrivacyFlowController.logger.verbose("Consent required and user already responded")
                    }
                    handleExistingConsent(
                        config.consent!!,
                        config.overrideConsent,
                        PermissionSource.SERVICE_USER_CONSENT
                    )
                    notifyFinish()
                } else if (config.forceOptOut != null) {
                    if (AppEngine.instance().isIntranet) {
                        this@PrivacyFlowController.logger.verbose("Force Opt-out ON: using opt-out configuration")
                    }
                    PrivacyManager.updatePermissions(
                        config.forceOptOut!!,
                        PermissionSource.OPTOUT_CONFIG
                    )
                    notifyFinish()
                } else {
                    if (AppEngine.instance().isIntranet) {
                        this@PrivacyFlowController.logger.verbose("Requesting user consent")
                    }
                    // A consent cached on the device ends the flow here without being reapplied in
                    // this method.
                    if (PrivacyCacheManager.getConsent() != null) {
                        notifyFinish()
                        return
                    }
                    // If the current config has no packageConfig, the flow finishes here without
                    // opening the consent screen; a screen already open finishes it when it replies.
                    PrivacyManager.currentConfig!!.packageConfig?.let {
                        // Checked again because the first launch block above may already have
                        // opened a screen in this call or an earlier one.
                        if (isOpenWebVew == false) {
                            isOpenWebVew = true
                            requestConsentFromUser(
                                it.url,
                                PrivacyManager.currentConfig!!.packageLoadingTimeout,
                                activity,
                                onConsentReplied = remoteRequestRepliedHandler(config, this),
                                onError = remoteRequestErrorHandler(config, this)
                            )
                        }
                    } ?: notifyFinish()
                }
            }
       }
    }

    /**
     * Opens the consent screen on demand, using the current config, the engine's current activity
     * and the user-reply handlers. Without a current config nothing opens, and the error is logged
     * only on intranet builds.
     */
    fun requestConsentFromUser() {

        PrivacyManager.currentConfig?.let {
            requestConsentFromUser(it.packageConfig?.url.toString(),
                    it.packageLoadingTimeout,
                    activity = AppEngine.instance().currentActivity,
                    onConsentReplied = userConsentRepliedHandler(it, this),
                    onError =  userConsentErrorHandler(it, this))

        } ?: run {
            if (AppEngine.instance().isIntranet) {
                this.logger.error("Could not request consent from user: config not found on cache!")
            }
        }
    }

    /**
     * Saves and applies a consent the user just gave, then keeps it as pending and posts it. The
     * permissions and consentLevel of the consent must be non-null, or the !! calls throw before
     * anything is applied.
     */
    fun handleNewConsent(consent: UserConsent, overrideConfig: PermissionGroup?, regulationType: String?) {
        if (AppEngine.instance().isIntranet) {
            this.logger.verbose("Saving current consent on cache (consent level = ${consent.consentLevel})")
        }
        PrivacyCacheManager.saveConsent(consent)

        PrivacyManager.updatePermissions(consent.permissions!!, consent.consentLevel!!, PermissionSource.USER_CONSENT)

        // For analytics, crash and push, it calls overridePermission with Permission.OFF and that
        // provider's value from the override group.
        overrideConfig?.let {
            if (AppEngine.instance().isIntranet) {
                this.logger.verbose("Override mode ON: overriding user response (for negative consents)")
            }
            PrivacyManager.overridePermission(ProviderType.ANALYTICS, Permission.OFF, overrideConfig.analytics, PermissionSource.OVERRIDE_CONFIG)
            PrivacyManager.overridePermission(ProviderType.CRASH, Permission.OFF, overrideConfig.crash, PermissionSource.OVERRIDE_CONFIG)
            PrivacyManager.overridePermission(ProviderType.PUSH, Permission.OFF, overrideConfig.push, PermissionSource.OVERRIDE_CONFIG)
        }

        val pendingConsent = CompleteUserConsent(consent, regulationType, AppEngine.instance().advertisingId, ApplicationInfo.getInstance().appVersion)
        // The pending copy is saved before the post and is not cleared in this method, so a later
        // runPrivacyFlow can post it again.
        PrivacyCacheManager.savePendingConsent(pendingConsent)

        val consentsList = mutableListOf<ConsentListVO>()

        pendingConsent.permissions?.map {
            val networkList = mutableListOf<NetworkVO>()
            it.providers.map {
                networkList.add(NetworkVO(it.name, it.consented))
            }
            // Unlike the resend path, a missing iab here becomes IabVO with an empty string rather
            // than null.
            it.iab?.let { iab ->
                consentsList.add(ConsentListVO(it.providerType.name, IabVO(iab.consentString), networkList))
            } ?: consentsList.add(ConsentListVO(it.providerType.name, IabVO(""), networkList))
        }

        val consentVO = ConsentVO(regulationType,
                appVersion = ApplicationInfo.getInstance().appVersion,
                consentScreen =if (consent.consentScreen?.isEmpty() == false) consent.consentScreen else "privacy-center",
                configID = consent.configId?.toLong(),
                idfa = AppEngine.instance().advertisingId,
                idfv = AppEngine.instance().advertisingId,
                consentLevel = consent.consentLevel?.toLong(),
                welcome6Package = PackageVO(consent.packageConfig?.id?.toLong(), consent.packageConfig?.revision?.toLong(), consent.packageConfig?.url.toString()),
                consentList = consentsList)

            // Posts under the app identifier from ApplicationInfo. A failure saves the VO for
            // resend. Neither outcome calls a flow callback.
            privacyService.postLoadConsent(ApplicationInfo.getInstance().appIdentifier, consentVO,
                    onSuccess = {
                        this.logger.verbose("Consent sent with success!")
                    },
                    onFailure = {
                        this.logger.error("Error sending user consent to the server!")
                        PrivacyCacheManager.saveResendConsent(consentVO)
                    })
    }

    /**
     * Saves and applies the consent, keeps it as pending, and then hands the rest to the handler
     * built from gdprStatusHandler once PrivacyGdpr.isGDPR reports. Unlike handleNewConsent,
     * nothing is posted directly in this method.
     */
    fun handleNewConsentGdrp(consent: UserConsent, overrideConfig: PermissionGroup? = null, regulationType: String?, isUpdate: Boolean? = false) {
        PrivacyCacheManager.saveConsent(consent)
        PrivacyManager.updatePermissions(consent.permissions, consent.consentLevel, PermissionSource.USER_CONSENT)

        val pendingConsent = CompleteUserConsent(consent, regulationType, AppEngine.instance().advertisingId, ApplicationInfo.getInstance().appVersion)
        PrivacyCacheManager.savePendingConsent(pendingConsent)

        PrivacyGdpr.isGDPR(gdprStatusHandler(consent, regulationType, this,isUpdate))
    }

    /**
     * Reapplies a consent that was already given, under the given source, with the same overrides
     * as handleNewConsent. It neither stores a pending copy nor posts. Callers notify the listener
     * afterwards.
     */
    private fun handleExistingConsent(consent: UserConsent, overrideConfig: PermissionGroup?, permissionSource: PermissionSource) {
        if (AppEngine.instance().isIntranet) {
            this.logger.verbose("Saving current consent on cache (consent level = ${consent.consentLevel})")
        }
        PrivacyCacheManager.saveConsent(consent)
        PrivacyManager.updatePermissions(consent.permissions, consent.consentLevel, permissionSource)

        overrideConfig?.let {
            if (AppEngine.instance().isIntranet) {
                this.logger.verbose("Override mode ON: overriding user response (for negative consents)")
            }
            PrivacyManager.overridePermission(ProviderType.ANALYTICS, Permission.OFF, it.analytics, PermissionSource.OVERRIDE_CONFIG)
            PrivacyManager.overridePermission(ProviderType.CRASH, Permission.OFF, it.crash, PermissionSource.OVERRIDE_CONFIG)
            PrivacyManager.overridePermission(ProviderType.PUSH, Permission.OFF, it.push, PermissionSource.OVERRIDE_CONFIG)
        }
    }

    private fun notifyFinish() {
        this.listener?.onFlowFinished()
    }

    /**
     * Starts InitialConsentActivity with the package url, marked with page=initial-consent, and
     * with the loading timeout when one is given. Earlier observers on both events are removed
     * first, so only the callbacks from the latest request fire. The new ones are registered
     * before the activity starts, so an early reply still finds an observer.
     */
    private fun requestConsentFromUser(url: String?,
                                       packageLoadingTimeout: Int?,
                                       activity: Activity,
                                       onConsentReplied: (UserConsent) -> Unit,
                                       onError: () -> Unit) {
        this.isRequestingInitialConsentFromUser = true
        val context = activity
        val intent = Intent(context, InitialConsentActivity::class.java)
        intent.putExtra("url", url?.appendQueryStringField("page", "initial-consent"))
        packageLoadingTimeout?.let { intent.putExtra("packageLoadingTimeout", it) }

        EventDispatcher.getInstance().removeObservers("PrivacyEvent_InitialConsentReplied")
        EventDispatcher.getInstance().removeObservers("PrivacyEvent_InitialConsentFailedToPresent")

        EventDispatcher.getInstance().addObserver("PrivacyEvent_InitialConsentReplied", requestConsentRepliedObserver(onConsentReplied, this))

        EventDispatcher.getInstance().addObserver("PrivacyEvent_InitialConsentFailedToPresent", requestConsentFailedObserver(onError))

        safedkStartActivity(context, intent, null)
    }

    override fun onInitialConsentShow() {
    }

    override fun onInitialConsentClosed() {
        this.isRequestingInitialConsentFromUser = false
    }

    /**
     * Starts new metrics on every attempt, so the success, error and timeout callbacks update the
     * latest attempt.
     */
    override fun onLoadingInitialConsentStarted() {
        this.initialConsentLoadAttempts++
        this.initialConsentMetrics = LoadMetrics().apply { onLoadStarted() }
    }

    /**
     * Relies on onLoadingInitialConsentStarted having run first; otherwise the !! throws.
     */
    override fun onLoadingInitialConsentSuccess() {
        this.initialConsentMetrics!!.onLoadSuccess()
        this.logger.verbose("Initial Consent loaded [${this.initialConsentMetrics!!.loadTimeInSec} sec]")
    }

    override fun onLoadingInitialConsentError() {
        this.initialConsentMetrics!!.onLoadError(LoadStatus.ERROR)
    }

    override fun onLoadingInitialConsentTimeout() {
        this.initialConsentMetrics!!.onLoadError(LoadStatus.TIMEOUT)
    }

    /**
     * Builds a RegulationConfiguration from the country regulation in the response. With a null
     * countryRegulation, the configId and timeout become 0 and askForConsent becomes false.
     * regulationType and country become the text "null", because toString is called on a null
     * value.
     */
    internal fun convertDataRegulation(configConvert: CountryRegulationResponse): RegulationConfiguration {

       return RegulationConfiguration(
                configConvert.countryRegulation?.configId ?: 0,
                configConvert.countryRegulation?.consentResponse,
                configConvert.countryRegulation?.consentRequired,
                configConvert.countryRegulation?.regulationType.toString(),
                configConvert.countryRegulation?.country.toString(),
                configConvert.countryRegulation?.privacyCenterEnabled,
                configConvert.countryRegulation?.packageLoadingTimeout ?: 0,
                configConvert.countryRegulation?.countryRegulationPackage,
                configConvert.countryRegulation?.offlineBehavior,
                configConvert.countryRegulation?.overrideConsent,
                null,
                null,
                configConvert.countryRegulation?.askForConsent ?: false,
                )
    }

    companion object {
        // Logs the call through SafeDK and starts the activity, skipping a null intent.
        @JvmStatic
        fun safedkStartActivity(context: Context, intent: Intent?, options: Bundle?) {
            com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/core/content/ContextCompat;->startActivity(Landroid/content/Context;Landroid/content/Intent;Landroid/os/Bundle;)V")
            // A null intent returns after the log line, without starting anything.
            if (intent == null) {
                return
            }
            ContextCompat.startActivity(context, intent, options)
        }
    }
    }
