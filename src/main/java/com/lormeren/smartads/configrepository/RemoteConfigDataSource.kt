/*
 * Fetches the SmartAds banner configuration over HTTP and turns it into a ConfigData for the
 * caller's callbacks. loadConfiguration hands the work to AsyncTask's background executor. There,
 * retrieveJsonFromURL builds the URL with getUrlCurrentEnvironment, runs a UrlLoader and accepts
 * only a non-empty body with status 200. tryToConvertJsonStringToAdDataConfigModel then parses
 * that body. HTTP errors, empty bodies and parse errors all end in the same argument-less
 * onFailure.
 */
package com.lormeren.smartads.configrepository

import android.content.Context
import android.os.AsyncTask

import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.configuration.EnvironmentManager
import com.lormeren.appengine.http.HttpMethod
import com.lormeren.appengine.http.Request
import com.lormeren.appengine.http.UrlLoader
import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.common.isNullOrEmpty
import com.lormeren.smartads.common.replaceSinglePercent
import com.lormeren.smartads.configrepository.jsonModel.ConfigData

import java.net.URLDecoder
import java.security.MessageDigest

import org.json.JSONException

class RemoteConfigDataSource(val context: Context,
                             application: String,
                             countryCode: String,
                             version: String) : ConfigDataSource {

    private val appplicationRemoteConfig = application
    private val countryRemoteConfig = countryCode
    private val versionRemoteConfig = version

    /**
     * Read once at construction, so a later change to this remote value only affects new
     * instances; empty selects the URL without a hash segment.
     */
    private val valueRemoteConfig = AppEngine.instance().getStringRemoteConfig("smartads_config_version")
    /**
     * Only hashed when valueRemoteConfig is non-empty; e.g. value "7" with application "app" gives
     * the hash input "7app".
     */
    private val configVersion = valueRemoteConfig + application

    /**
     * The versioned templates take four arguments in the order application, hash, version,
     * country, so their query lists version before country.
     */
    private val INTRA = EnvironmentManager.remoteAttributesHost() + "/client-service/mobile/config/banner/v5/%s?country=%s&version=%s"
    private val INTRA_WITH_SAVE_VERSION = EnvironmentManager.remoteAttributesHost() + "/client-service/mobile/config/banner/v5/%s/%s?version=%s&country=%s"
    private val INTRA_TESTE = EnvironmentManager.remoteAttributesHost() + "/client-service/mobile/config/banner/v5/%s?country=%s&version=%s"
    private val INTRA_TESTE_WITH_SAVE_VERSION = EnvironmentManager.remoteAttributesHost() + "/client-service/mobile/config/banner/v5/%s/%s?version=%s&country=%s"

    private val logger = Logger.getLogger("SmartAds", javaClass.simpleName)

    fun sha1(input: String) = hashString("SHA-1", input)

    /**
     * Kotlin's toByteArray encodes as UTF-8, and each digest byte becomes two lowercase hex
     * digits, so SHA-1 always yields 40 characters.
     */
    private fun hashString(type: String, input: String): String {
        val HEX_CHARS = "0123456789abcdef"
        val bytes = MessageDigest
            .getInstance(type)
            .digest(input.toByteArray())
        val result = StringBuilder(bytes.size * 2)

        bytes.forEach {
            // Bytes are signed, but masking with 0x0f keeps both indexes in 0..15; e.g. byte 0xff
            // gives i = -1, both masks give 15, appending "ff".
            val i = it.toInt()
            result.append(HEX_CHARS[i shr 4 and 0x0f])
            result.append(HEX_CHARS[i and 0x0f])
        }

        return result.toString()
    }

    // When the remote config provides a version, its hash is sent in the path.
    fun getUrlCurrentEnvironment(): String {
        // E.g. application "app", country "BR", version "1.0" and no remote value give host +
        // "/client-service/mobile/config/banner/v5/app?country=BR&version=1.0".
        var url = ""
        if (valueRemoteConfig.isNullOrEmpty()) {
            url = if (EnvironmentManager.currentEnvironment() == EnvironmentManager.Environment.EnvironmentProduction) {
                String.format(INTRA, appplicationRemoteConfig, countryRemoteConfig, versionRemoteConfig)
            } else String.format(INTRA_TESTE, appplicationRemoteConfig, countryRemoteConfig, versionRemoteConfig)
        } else {
            url = if (EnvironmentManager.currentEnvironment() == EnvironmentManager.Environment.EnvironmentProduction) {
                String.format(INTRA_WITH_SAVE_VERSION, appplicationRemoteConfig, sha1(configVersion), versionRemoteConfig, countryRemoteConfig)
            } else String.format(INTRA_TESTE_WITH_SAVE_VERSION, appplicationRemoteConfig, sha1(configVersion), versionRemoteConfig, countryRemoteConfig)
        }
        return url
    }

    override fun loadConfiguration(onSuccess: (ConfigData) -> Unit,
                                   onFailure: () -> Unit) {
        // The URL is built here only for the log; retrieveJsonFromURL builds it again for the
        // request.
        logger.debug("request: " + getUrlCurrentEnvironment())
        // Runs the fetch on AsyncTask's executor so the caller is not blocked by the request.
        AsyncTask.execute {
            retrieveJsonFromURL({
                // A body that fails to parse ends in the same onFailure as a transport error.
                val dataConfig = tryToConvertJsonStringToAdDataConfigModel(it)
                if (dataConfig != null) {
                    onSuccess(dataConfig)
                } else {
                    onFailure()
                }
            }, {
                onFailure()
            })
        }
    }

    private fun retrieveJsonFromURL(onRequestSuccess: (String) -> Unit,
                                    onRequestError: () -> Unit) {
        val request = Request(HttpMethod.GET, this.getUrlCurrentEnvironment())
        UrlLoader(request).apply {
            hasDataEncrypted = true
            execute { response ->
                if (response.getHttpStatus() == 200) {
                    response.getBody()?.let {
                        logger.debug("[CONFIG] SmartAds remote configuration")
                        // Percent handling and URL-decoding apply only to the logged copy; the
                        // body passed on to parsing stays as received.
                        logger.verbose(URLDecoder.decode(it.replaceSinglePercent(), "UTF-8"))
                        if (it.isNullOrEmpty()) {
                            logger.error("[CONFIG] The response body is null or empty")
                            onRequestError()
                        } else {
                            onRequestSuccess(it)
                        }
                    } ?: run {
                        logger.error("[CONFIG] The response body is null")
                        onRequestError()
                    }
                } else {
                    logger.error("[CONFIG] HTTP Response error status: ${response.getHttpStatus()}")
                    onRequestError()
                }
            }
        }
    }

    /**
     * Any exception while parsing yields null instead of propagating, and loadConfiguration turns
     * that into onFailure.
     */
    internal fun tryToConvertJsonStringToAdDataConfigModel(jsonString: String): ConfigData? {
        return try {
            LenientGson.fromJson(jsonString, ConfigData::class.java)
        } catch (json: JSONException) {
            logger.error("[CONFIG] Error while trying to load remote configuration: ${json.message}")
            null
        } catch (e: Exception) {
            e.printStackTrace()
            logger.error("[CONFIG] Unknown error while trying to load remote configuration: ${e.message}")
            null
        }
    }

}
