/*
 * Loads the privacy configuration bundled with the app. It tries a raw resource named by the
 * filename without its extension first, and falls back to the asset with the full filename. The
 * result is then parsed with Gson.
 */
package com.lormeren.appengine.privacymanager.filemanager

import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.privacymanager.jsonmodel.RegulationConfiguration
import com.lormeren.appengine.utils.FileManager
import com.google.gson.Gson

internal object PrivacyEmbeddedFileManager {

  private val logger = Logger.getLogger("AppEngine", this::class.java.simpleName)
  private const val PRIVACY_CONFIGURATION_FILENAME = "privacy_center_configuration.json"

  fun getPrivacyConfigurationFile(): RegulationConfiguration? {
    val configFile = FileManager.readFileFromRawResources(
        FileManager.getFilenameWithoutExtension(PRIVACY_CONFIGURATION_FILENAME))
        ?: FileManager.readFileFromAssets(PRIVACY_CONFIGURATION_FILENAME)

    // Neither source had the file.
    if (configFile == null) {
      logger.error("Privacy Configuration file not found!")
      return null
    }

    // A parse failure is logged with its message and yields null, the same result as a missing
    // file.
    return try {
      Gson().fromJson(configFile, RegulationConfiguration::class.java)
    } catch (ex: Exception) {
      logger.error(ex, "Error parsing environment file - %s", ex.message)
      null
    }
  }
}
