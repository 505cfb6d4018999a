/*
 * Persists privacy data in two stores: regulation configurations, the accepted consent and a
 * pending consent go to JSON files through FileManager, while a list of cache versions and one
 * consent to resend are kept as JSON strings in shared preferences. Each file reader checks that
 * the file exists, then decodes and parses it, returning null when the file is absent or parsing
 * throws, so callers see a missing cache and a corrupt one the same way. Pending consent has its
 * own file, so clearPendingConsent removes it without touching the saved consent. For both
 * preference keys an empty string means nothing is stored.
 */
package com.lormeren.appengine.privacymanager.filemanager

import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.privacymanager.jsonmodel.CacheVersion
import com.lormeren.appengine.privacymanager.jsonmodel.CompleteUserConsent
import com.lormeren.appengine.privacymanager.jsonmodel.CountryRegulationOld
import com.lormeren.appengine.privacymanager.jsonmodel.RegulationConfiguration
import com.lormeren.appengine.privacymanager.jsonmodel.UserConsent
import com.lormeren.appengine.privacymanager.jsonmodel.v3.ConsentVO
import com.lormeren.appengine.utils.FileManager
import com.lormeren.appengine.utils.SharedPreferenceHandler
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

internal object PrivacyCacheManager {

  private val logger = Logger.getLogger("AppEngine [PRIVACY]", this::class.java.simpleName)

  /**
   * Same name as the bundled file read by PrivacyEmbeddedFileManager, but this copy is written and
   * read through FileManager's file calls rather than raw resources or assets.
   */
  private const val PRIVACY_REGULATION_CONFIGURATION_FILENAME = "privacy_center_configuration.json"
  private const val PRIVACY_REGULATION_CONSENT_FILENAME = "privacy_center_consent.json"
  private const val PRIVACY_REGULATION_CONSENT_PENDING_FILENAME = "privacy_center_consent_pending.json"
  private const val SEND_CONSENT = "SEND_CONSENT"

  fun saveConfiguration(configuration: RegulationConfiguration) {
    FileManager.saveJsonFile(PRIVACY_REGULATION_CONFIGURATION_FILENAME, "", Gson().toJson(configuration), false)
  }

  /**
   * Writes under a caller-chosen name; read it back with getConfigurationName, or test for it with
   * isFile, using the same name.
   */
  fun saveConfigurationNameFile(configuration: RegulationConfiguration, name: String) {
    FileManager.saveJsonFile(name, "", Gson().toJson(configuration), false)
  }

  fun getConfigurationName(name: String): RegulationConfiguration? {
    if (!FileManager.fileExists(name, "", false)) return null
    return try {
      // The file bytes are decoded as UTF-8 before Gson parses them; any exception is logged and
      // turned into null.
      Gson().fromJson(FileManager.readFile(name, "", false).toString(Charsets.UTF_8), RegulationConfiguration::class.java)
    } catch (ex: Exception) {
      logger.error("Error deserializing cached privacy regulation configuration")
      null
    }
  }

  fun getConfiguration(): RegulationConfiguration? {
    if (!FileManager.fileExists(PRIVACY_REGULATION_CONFIGURATION_FILENAME, "", false)) return null
    return try {
      Gson().fromJson(FileManager.readFile(PRIVACY_REGULATION_CONFIGURATION_FILENAME, "", false).toString(Charsets.UTF_8), RegulationConfiguration::class.java)
    } catch (ex: Exception) {
      logger.error("Error deserializing cached privacy regulation configuration")
      null
    }
  }

  /**
   * Returns the older CountryRegulationOld model rather than RegulationConfiguration, and does no
   * existence check of its own.
   */
  fun getConfigurationDefault(): CountryRegulationOld? {
    return FileManager.readDefaultPrivacyConfigurationFile()
  }

  fun saveConsent(consent: UserConsent) {
    FileManager.saveJsonFile(PRIVACY_REGULATION_CONSENT_FILENAME, "", Gson().toJson(consent), false)
  }

  fun getConsent(): UserConsent? {
    if (!FileManager.fileExists(PRIVACY_REGULATION_CONSENT_FILENAME, "", false)) return null
    return try {
      Gson().fromJson(FileManager.readFile(PRIVACY_REGULATION_CONSENT_FILENAME, "", false).toString(Charsets.UTF_8), UserConsent::class.java)
    } catch (ex: Exception) {
      logger.error("Error deserializing cached consent")
      null
    }
  }

  fun savePendingConsent(consent: CompleteUserConsent) {
    FileManager.saveJsonFile(PRIVACY_REGULATION_CONSENT_PENDING_FILENAME, "", Gson().toJson(consent), false)
  }

  fun getPendingConsent(): CompleteUserConsent? {
    if (!FileManager.fileExists(PRIVACY_REGULATION_CONSENT_PENDING_FILENAME, "", false)) return null
    return try {
      Gson().fromJson(FileManager.readFile(PRIVACY_REGULATION_CONSENT_PENDING_FILENAME, "", false).toString(Charsets.UTF_8), CompleteUserConsent::class.java)
    } catch (ex: Exception) {
      logger.error("Error deserializing pending consent")
      null
    }
  }

  fun clearPendingConsent() {
    FileManager.deleteFile(PRIVACY_REGULATION_CONSENT_PENDING_FILENAME, "", false)
  }

  private const val TAG_VERSION_CACHE = "list_cache_version"

  /**
   * Returns an empty list when nothing has been saved yet, because the preference reads as an
   * empty string.
   */
  fun getLisCacheVersion(): List<CacheVersion> {
    val value = SharedPreferenceHandler.newInstance().getStr(TAG_VERSION_CACHE)
    var listCache = emptyList<CacheVersion>()
    val gson = Gson()
    // The anonymous TypeToken subclass keeps the full generic type, so Gson builds CacheVersion
    // elements instead of generic maps.
    val listType = object : TypeToken<ArrayList<CacheVersion>>() {}.type
    if (value.isNotEmpty()) listCache = gson.fromJson(value, listType)
    return listCache
  }

  fun saveCacheVersion(cacheVersion: CacheVersion) {

    val jsonVersion = SharedPreferenceHandler.newInstance().getStr(TAG_VERSION_CACHE)

    // No stored list yet, so the first entry starts a fresh list.
    if (jsonVersion.isEmpty()) {
      this.registerCache(cacheVersion, ArrayList())
    } else {
      val jsonVersionList = Gson().fromJson(jsonVersion, object : TypeToken<ArrayList<CacheVersion>>() {}.type) as ArrayList<CacheVersion>

      jsonVersionList.find { it.id == cacheVersion.id }
      this.registerCache(cacheVersion, jsonVersionList)
    }
  }

  /**
   * Appends at the end, so entries keep their save order, then rewrites the whole list as one JSON
   * string under the key.
   */
  private fun registerCache(cacheVersion: CacheVersion, jsonVersionList: ArrayList<CacheVersion>) {

    jsonVersionList.add(cacheVersion)

    SharedPreferenceHandler.newInstance().saveStr(TAG_VERSION_CACHE, Gson().toJson(jsonVersionList))
  }

  fun isFile(name: String): Boolean {
    return FileManager.fileExists(name, "", false)
  }

  /**
   * There is a single slot, so saving again replaces the previous consent to resend.
   */
  fun saveResendConsent(consentVO: ConsentVO) {

    SharedPreferenceHandler.newInstance().saveStr(SEND_CONSENT, Gson().toJson(consentVO))

  }

  fun cleanResendConsent() {

    // Storing an empty string rather than removing the key is enough, because getResendConsent
    // treats empty as absent.
    SharedPreferenceHandler.newInstance().saveStr(SEND_CONSENT, "")

  }

  fun getResendConsent(): ConsentVO? {
    val content = SharedPreferenceHandler.newInstance().getStr(SEND_CONSENT)
    if (content.isNotEmpty()) {
      return Gson().fromJson(content, ConsentVO::class.java)
    }

    return null
  }


}
