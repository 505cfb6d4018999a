/*
 * Each factory builds one handler object and returns it as a Kotlin function type, as IStatusGdpr
 * or as an observer, so callers see only the callback signature. Success callbacks take a
 * UserConsent, or a CountryRegulationResponse with LoadMetrics. Error callbacks take LoadMetrics
 * or nothing. The remote-consent and user-consent factories build the same classes from the same
 * arguments.
 */
package com.lormeren.appengine.privacymanager

import android.app.Activity
import com.lormeren.appengine.http.LoadMetrics
import com.lormeren.appengine.privacymanager.jsonmodel.RegulationConfiguration
import com.lormeren.appengine.privacymanager.jsonmodel.UserConsent
import com.lormeren.appengine.privacymanager.jsonmodel.v3.CountryRegulationResponse

/*
 * The handlers PrivacyFlowController hands to the service calls, the consent screen and the GDPR status check.
 */

internal fun consentLoadedHandler(controller: PrivacyFlowController, activity: Activity, listener: IPrivacyFlowControllerListener):
        (CountryRegulationResponse, LoadMetrics) -> Unit = RunPrivacyFlowCallback(controller, activity, listener)

/**
 * Unlike consentLoadedHandler, this captures only the controller, and the handler receives only
 * LoadMetrics.
 */
internal fun consentLoadErrorHandler(controller: PrivacyFlowController): (LoadMetrics) -> Unit =
    RunPrivacyFlowMetricsAction(controller)

/**
 * userConsentRepliedHandler builds this same HandleRemoteConfigConsent, so both replies go through
 * one class.
 */
internal fun remoteConsentRepliedHandler(config: RegulationConfiguration, controller: PrivacyFlowController): (UserConsent) -> Unit =
    HandleRemoteConfigConsent(config, controller)

/**
 * Same class as userConsentErrorHandler, for a callback that takes no arguments.
 */
internal fun remoteConsentErrorHandler(config: RegulationConfiguration, controller: PrivacyFlowController): () -> Unit =
    HandleRemoteConfigOffline(config, controller)

/**
 * Builds RequestConsentReplyAction, a different class from the remote-consent reply handler
 * despite the same signature.
 */
internal fun remoteRequestRepliedHandler(config: RegulationConfiguration, controller: PrivacyFlowController): (UserConsent) -> Unit =
    RequestConsentReplyAction(config, controller)

/**
 * The no-argument counterpart of the request reply, built as RequestConsentOfflineAction.
 */
internal fun remoteRequestErrorHandler(config: RegulationConfiguration, controller: PrivacyFlowController): () -> Unit =
    RequestConsentOfflineAction(config, controller)

internal fun userConsentRepliedHandler(config: RegulationConfiguration, controller: PrivacyFlowController): (UserConsent) -> Unit =
    HandleRemoteConfigConsent(config, controller)

internal fun userConsentErrorHandler(config: RegulationConfiguration, controller: PrivacyFlowController): () -> Unit =
    HandleRemoteConfigOffline(config, controller)

/**
 * regulationType and isUpdate pass through as nullable values, and the result is typed as the
 * IStatusGdpr interface.
 */
internal fun gdprStatusHandler(consent: UserConsent, regulationType: String?, controller: PrivacyFlowController, isUpdate: Boolean?): IStatusGdpr =
    GdprConsentStatusHandler(consent, regulationType, controller, isUpdate)

/**
 * Wraps a reply callback together with the controller, while requestConsentFailedObserver wraps
 * only an error callback.
 */
internal fun requestConsentRepliedObserver(onConsentReplied: (UserConsent) -> Unit, controller: PrivacyFlowController): ConsentRepliedObserver =
    ConsentRepliedObserver(onConsentReplied, controller)

internal fun requestConsentFailedObserver(onError: () -> Unit): ConsentFailedObserver =
    ConsentFailedObserver(onError)
