/*
 * Reads the ad configuration bundled as a raw resource, picking the tablet or phone file by screen
 * size, and parses it into ConfigData. getSmartAdsJsonStringFromRaw resolves and reads the file.
 * loadConfiguration parses it, logs a pretty copy when AppEngine reports intranet, and turns any
 * exception into onFailure.
 */
package com.lormeren.smartads.configrepository

import android.content.Context

import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.utils.FileManager
import com.lormeren.smartads.common.replaceSinglePercent
import com.lormeren.smartads.configrepository.jsonModel.ConfigData
import com.lormeren.smartads.helper.ScreenMetrics

import java.io.FileNotFoundException
import java.net.URLDecoder

import org.json.JSONException
import org.json.JSONObject

class LocalConfigDataSource(val context: Context) : ConfigDataSource {
    private val logger = Logger.getLogger("SmartAds", javaClass.simpleName)

    override fun loadConfiguration(onSuccess: (ConfigData) -> Unit, onFailure: () -> Unit) {
        try {
            val jsonLocal = getSmartAdsJsonStringFromRaw()

            if (AppEngine.instance().isIntranet) {
                // The copy indented by three spaces exists only for logging; replaceSinglePercent
                // and URL decoding apply to that copy, not to the text that gets parsed.
                logger.verbose(URLDecoder.decode(
                    JSONObject(jsonLocal.replaceSinglePercent()).toString(3),
                    "UTF-8"
                ))
            }

            // onSuccess runs inside the try, so an exception thrown by the caller's callback is
            // also caught and followed by onFailure.
            onSuccess(LenientGson.fromJson(jsonLocal, ConfigData::class.java))

        } catch (ex: JSONException) {
            if (AppEngine.instance().isIntranet) {
                logger.error("[CONFIG] Error while trying to load local configuration: ${ex.message}")
            }
            onFailure()

        } catch (ex: FileNotFoundException) {
            if (AppEngine.instance().isIntranet) {
                logger.error("[CONFIG] Error while trying to load local configuration: ${ex.message}")
            }
            onFailure()
        } catch (ex: Exception) {
            if (AppEngine.instance().isIntranet) {
                logger.error("[CONFIG] Unknown error while trying to load local configuration: ${ex.message}")
            }
            onFailure()
        }

    }

    @Throws(FileNotFoundException::class)
    private fun getSmartAdsJsonStringFromRaw(): String {

        // isTablet selects smart_ads_tablet and any other device gets smart_ads_phone; neither
        // falls back to the other.
        val rawFileName = when {
            ScreenMetrics.isTablet(context) -> {
                "smart_ads_tablet"
            }
            else -> {
                "smart_ads_phone"
            }
        }

        if (AppEngine.instance().isIntranet) {
            logger.debug("[CONFIG] Loading local configuration from file '$rawFileName.json'")
        }

        val rawResource =
            context.resources.getIdentifier(
                rawFileName,
                "raw",
                context.packageName
            )

        // getIdentifier returns 0 for an unknown resource name; turning that into
        // FileNotFoundException makes loadConfiguration report a failure.
        if (rawResource == 0) throw FileNotFoundException("Missing $rawFileName json file. (raw)")
        return FileManager.readRawTextFile(context, rawResource)
            ?: throw FileNotFoundException("Missing SmartAds json resource. (MUST be named smart_ads_phone and smart_ads_tablet")
    }
}
