/*
 * Talks to the remote privacy host over HTTP to fetch an app's regulation configuration and to
 * post consent and user data requests. Each method builds a URL from
 * EnvironmentManager.remotePrivacyConfigHost() plus a fixed path and makes a Request with 12 s
 * connect and read timeouts. It hands the Request to a loader whose callback routes to onSuccess
 * or onFailure. Config loads use TrackedUrlLoader so both callbacks also receive its LoadMetrics,
 * while posts use UrlLoader and judge success by HTTP status alone. Logging happens only when
 * AppEngine reports isIntranet, and postLoadConsent is the one call that touches shared state,
 * PrivacyCacheManager's pending consent.
 */
package com.lormeren.appengine.privacymanager

import android.os.Build
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.configuration.EnvironmentManager
import com.lormeren.appengine.http.HttpMethod
import com.lormeren.appengine.http.LoadMetrics
import com.lormeren.appengine.http.Request
import com.lormeren.appengine.http.TrackedUrlLoader
import com.lormeren.appengine.http.UrlLoader
import com.lormeren.appengine.info.ApplicationInfo
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.privacymanager.filemanager.PrivacyCacheManager
import com.lormeren.appengine.privacymanager.jsonmodel.CompleteUserConsent
import com.lormeren.appengine.privacymanager.jsonmodel.RegulationConfiguration
import com.lormeren.appengine.privacymanager.jsonmodel.v3.ConsentNew
import com.lormeren.appengine.privacymanager.jsonmodel.v3.ConsentVO
import com.lormeren.appengine.privacymanager.jsonmodel.v3.CountryRegulationResponse
import com.google.gson.Gson

class PrivacyService {

    private val logger = Logger.getLogger("AppEngine [PRIVACY]", javaClass.simpleName)

    /**
     * Used only as the second argument to TrackedUrlLoader in the two config loads; it is in
     * seconds, while the two request timeouts below are in milliseconds.
     */
    private val LOAD_CONFIG_TIMEOUT_IN_SEC = 8
    private val CONNECT_TIMEOUT_IN_MS = 12000
    private val READ_TIMEOUT_IN_MS = 12000

    /**
     * Version 2 config fetch, parsed as RegulationConfiguration; the caller gets the loader's
     * metrics on both outcomes, so load timing is reported even on failure.
     */
    fun loadConfiguration(appId: String, appVersion: String, advertisingId: String, onSuccess: (RegulationConfiguration, LoadMetrics) -> Unit, onFailure: (LoadMetrics) -> Unit) {
        // The advertising id travels as the last path segment here, whereas loadConfigurationV3
        // sends it in headers instead.
        val urlPath = "${EnvironmentManager.remotePrivacyConfigHost()}/galrelio-client-service/mobile/regulation/2/$appId/$appVersion/$advertisingId"
        val request = Request(HttpMethod.GET, urlPath)
        request.connectTimeout = CONNECT_TIMEOUT_IN_MS
        request.readTimeout = READ_TIMEOUT_IN_MS

        if(AppEngine.instance().isIntranet) {
            logger.verbose("Loading configuration: $urlPath")
        }

        val loader = TrackedUrlLoader(request, LOAD_CONFIG_TIMEOUT_IN_SEC)
        // The metrics are read from the loader inside the callbacks, after the load has ended, so
        // loadTimeInSec covers the whole request.
        loader.execute(RegulationConfiguration::class.java, { config ->
            if(AppEngine.instance().isIntranet) {
                logger.verbose("Configuration loaded [${loader.metrics.loadTimeInSec} sec] - ${config}")
            }
            onSuccess(config, loader.metrics)
        }, { error ->
            if(AppEngine.instance().isIntranet) {
                logger.error("Error loading config [${loader.metrics.loadTimeInSec} sec] [${error.status}] [msg = ${error.msg}]")
            }
            onFailure(loader.metrics)
        })
    }

    fun loadConfigurationV3(appId: String, appVersion: String, advertisingId: String, onSuccess: (CountryRegulationResponse, LoadMetrics) -> Unit, onFailure: (LoadMetrics) -> Unit) {
        // The last segment is the device SDK level as a float, so SDK 33 becomes "33.0" in the
        // path.
        val urlPath = "${EnvironmentManager.remotePrivacyConfigHost()}/galrelio-client-service/mobile/regulation/v3/$appId/$appVersion/${Build.VERSION.SDK_INT.toFloat()}"
        val request = Request(HttpMethod.GET, urlPath)
        request.connectTimeout = CONNECT_TIMEOUT_IN_MS
        request.readTimeout = READ_TIMEOUT_IN_MS
        // The same advertising id is sent under both header names idfa and idfv.
        request.headers = mapOf("idfa" to advertisingId, "idfv" to advertisingId)

        if(AppEngine.instance().isIntranet) {
            logger.verbose("Loading configuration: $urlPath")
        }

        val loader = TrackedUrlLoader(request, LOAD_CONFIG_TIMEOUT_IN_SEC)
        loader.execute(CountryRegulationResponse::class.java, { config ->
            if(AppEngine.instance().isIntranet) {
                logger.verbose("Configuration loaded [${loader.metrics.loadTimeInSec} sec] - ${config}")
            }
            onSuccess(config, loader.metrics)
        }, { error ->
            if(AppEngine.instance().isIntranet) {
                logger.error("Error loading config [${loader.metrics.loadTimeInSec} sec] [${error.status}] [msg = ${error.msg}]")
            }
            onFailure(loader.metrics)
        })
    }

    /**
     * Posts a ConsentVO to the v4 consent endpoint; both callbacks default to no-ops, so callers
     * may ignore the result.
     */
    fun postLoadConsent(appId: String, consentVO: ConsentVO, onSuccess: () -> Unit = {}, onFailure: () -> Unit = {}) {
        val urlPath = "${EnvironmentManager.remotePrivacyConfigHost()}/galrelio-client-service/mobile/regulation/v4/$appId/consent"
        val request = Request(HttpMethod.POST, urlPath)
        request.connectTimeout = CONNECT_TIMEOUT_IN_MS
        request.readTimeout = READ_TIMEOUT_IN_MS
        request.bodyData = Gson().toJson(consentVO)
        if(AppEngine.instance().isIntranet) {
            logger.verbose("Sending consent: ${urlPath}")
            logger.verbose("Consent (request body data): ${request.bodyData}")
        }
        UrlLoader(request).execute {
            // Only status 200 counts as success; on any other status, such as 201 or 500, the
            // pending consent is kept in PrivacyCacheManager and onFailure runs.
            if(it.httpStatus == 200) {
                // Cleared before onSuccess runs, so the callback already sees no pending consent.
                PrivacyCacheManager.clearPendingConsent()
                onSuccess()
            } else {
                if(AppEngine.instance().isIntranet) {
                    // Unlike the other posts, this error log includes the response body as well as
                    // the status.
                    logger.error("[CONFIG] HTTP Response error status: ${it.httpStatus} , ${it.body}")
                }
                onFailure()
            }
        }
    }

    fun sendConsent(appId: String, consent: CompleteUserConsent, onSuccess: () -> Unit = {}, onFailure: () -> Unit = {}) {
        // An appId of "0" short-circuits: no request is made and the caller is told it succeeded,
        // so onSuccess does not prove the server received the consent.
        if(appId == "0") {
            if(AppEngine.instance().isIntranet) {
                logger.verbose("AppId = 0. Consent will not be sent.")
            }
            onSuccess()
            return
        }
        // Version 2 consent endpoint, with the CompleteUserConsent serialized by Gson as the JSON
        // body.
        val urlPath = "${EnvironmentManager.remotePrivacyConfigHost()}/galrelio-client-service/mobile/regulation/2/$appId/consent"
        val request = Request(HttpMethod.POST, urlPath)
        request.connectTimeout = CONNECT_TIMEOUT_IN_MS
        request.readTimeout = READ_TIMEOUT_IN_MS
        request.bodyData = Gson().toJson(consent)

        if(AppEngine.instance().isIntranet) {
            logger.verbose("Sending consent: $urlPath")
            logger.verbose("Consent (request body data): ${request.bodyData}")
        }

        UrlLoader(request).execute {
            // Success is exactly status 200; every other status, including other 2xx codes, goes
            // to onFailure.
            if(it.httpStatus == 200)
                onSuccess()
            else {
                if(AppEngine.instance().isIntranet) {
                    logger.error("[CONFIG] HTTP Response error status: ${it.httpStatus}")
                }
                onFailure()
            }
        }
    }

    /**
     * Unlike sendConsent, there is no appId "0" check here, so a request is sent for every appId.
     */
    fun sendConsentV3(appId: String, consentNew: ConsentNew, onSuccess: () -> Unit = {}, onFailure: () -> Unit = {}) {
        val urlPath = "${EnvironmentManager.remotePrivacyConfigHost()}/galrelio-client-service/mobile/regulation/v3/$appId/consent"
        val request = Request(HttpMethod.POST, urlPath)
        request.connectTimeout = CONNECT_TIMEOUT_IN_MS
        request.readTimeout = READ_TIMEOUT_IN_MS
        request.bodyData = Gson().toJson(consentNew)

        if(AppEngine.instance().isIntranet) {
            logger.verbose("Sending consent: $urlPath")
            logger.verbose("Consent (request body data): ${request.bodyData}")
        }

        UrlLoader(request).execute {
            if(it.httpStatus == 200)
                onSuccess()
            else {
                if(AppEngine.instance().isIntranet) {
                    logger.error("[CONFIG] HTTP Response error status: ${it.httpStatus}")
                }
                onFailure()
            }
        }
    }

    /**
     * Export request; the optional text is forwarded and becomes userRequest in the body when
     * non-null.
     */
    fun sendDownloadUserDataRequest(appId: String, name: String, email: String, text: String?, onSuccess: () -> Unit, onFailure: () -> Unit = {}) {
        sendDataExportRequest(appId, name, email, text, false, onSuccess, onFailure)
    }

    /**
     * Delete request; text is passed as null, so the body carries no userRequest field.
     */
    fun sendDeleteUserDataRequest(appId: String, name: String, email: String, onSuccess: () -> Unit, onFailure: () -> Unit = {}) {
        sendDataExportRequest(appId, name, email, null, true, onSuccess, onFailure)
    }

    // Sends a user data request; isDelete selects DELETE instead of EXPORT.
    private fun sendDataExportRequest(appId: String, name: String?, email: String?, text: String?, isDelete: Boolean, onSuccess: () -> Unit, onFailure: () -> Unit = {}) {
        // Checked before any request: a null name, a null email or an empty email calls onFailure
        // at once. An empty name still passes. The public wrappers take non-null strings, so from
        // them only an empty email triggers this.
        if(name == null || email == null || email.isEmpty()) {
            onFailure()
            return
        }

        // Values are nullable because advertisingId and appVersion come from outside this class
        // and are stored unchecked.
        val params = HashMap<String, String?>()
        params["advertisingId"] = AppEngine.instance().advertisingId
        params["appVersion"] = ApplicationInfo.getInstance().appVersion
        // The advertising id is repeated under idfa and idfv, matching the headers sent by
        // loadConfigurationV3.
        params["idfa"] = AppEngine.instance().advertisingId
        params["idfv"] = AppEngine.instance().advertisingId
        params["email"] = email
        params["name"] = name
        if(text != null) {
            params["userRequest"] = text
        }
        params["regulationRequest"] = if(isDelete) "DELETE" else "EXPORT"
        // Sent as the string "true", not a JSON boolean, because the map holds only strings.
        params["usingNewStructure"] = "true"
        // Export and delete share one v3 requestData endpoint; only regulationRequest tells them
        // apart.
        val urlPath = "${EnvironmentManager.remotePrivacyConfigHost()}/galrelio-client-service/mobile/regulation/v3/$appId/requestData"
        val request = Request(HttpMethod.POST, urlPath)
        request.connectTimeout = CONNECT_TIMEOUT_IN_MS
        request.readTimeout = READ_TIMEOUT_IN_MS
        request.bodyData = Gson().toJson(params)

        if(AppEngine.instance().isIntranet) {
            logger.verbose("Sending data export request: $urlPath")
            logger.verbose("Request body data: ${request.bodyData}")
        }

        UrlLoader(request).execute {
            // As with the consent posts, success means status 200 only; anything else is logged on
            // intranet and reported through onFailure.
            if (it.httpStatus == 200)
                onSuccess()
            else {
                if(AppEngine.instance().isIntranet) {
                    logger.error("[CONFIG] HTTP Response error status: ${it.httpStatus}")
                }
                onFailure()
            }
        }
    }
}
