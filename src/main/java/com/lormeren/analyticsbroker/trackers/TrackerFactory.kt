/*
 * Builds analytics trackers from plugin configuration attributes and returns null whenever a
 * tracker is switched off or cannot be set up. tryToCreate dispatches on the TrackerId. The Adjust
 * path parses the "adjust" JSON attribute, reads the app token from manifest meta-data and
 * collects event tokens, while the Firebase path only checks an enabled flag. The built Adjust
 * tracker is kept in the companion object for later calls.
 */
package com.lormeren.analyticsbroker.trackers

import android.content.pm.PackageManager
import com.lormeren.analyticsbroker.TrackerId
import com.lormeren.analyticsbroker.trackers.impl.AdjustTracker
import com.lormeren.analyticsbroker.trackers.impl.FirebaseTracker
import com.lormeren.analyticsbroker.utils.SchemaVersionValue
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.info.ApplicationInfo
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.plugins.PluginConfiguration
import java.util.HashMap
import org.json.JSONObject

class TrackerFactory {

    companion object {
        private val logger = Logger.getLogger("analyticsbroker", javaClass.name)
        private var adjustAppToken = ""

        var adjustTracker: AdjustTracker? = null
            private set

        /**
         * The when lists every TrackerId without an else, so a new enum value needs a branch here;
         * null means that tracker stays off.
         */
        fun tryToCreate(
            trackerId: TrackerId,
            pluginConfiguration: PluginConfiguration): AnalyticsTracker? =
                when(trackerId) {
                    TrackerId.ADJUST -> tryToCreateAdjustTracker(pluginConfiguration)
                    TrackerId.FIREBASE -> tryToCreateFirebaseTracker(pluginConfiguration)
                }

        private fun tryToCreateAdjustTracker(pluginConfiguration: PluginConfiguration): AdjustTracker? {
             if (!pluginConfiguration.attributes.containsKey("adjust")) {
                 logger.debug("Adjust: DISABLED")
                 return null
             }

            // The cached instance is returned before the JSON is read, so a later change to the
            // enabled flag, token or environment has no effect. Only removing the "adjust"
            // attribute yields null.
            adjustTracker?.let { return adjustTracker }

             // The attribute must be a String holding JSON; any other value makes the cast throw,
             // and a missing "enabled" key makes getBoolean throw JSONException.
             val adjustJson = pluginConfiguration.attributes["adjust"] as String
             val json = JSONObject(adjustJson)

             if (!json.getBoolean("enabled")) {
                 logger.debug("Adjust: DISABLED")
                 return null
             }

             val context = AppEngine.instance().applicationContext
             // GET_META_DATA makes metaData hold the manifest entries; with none, the safe call
             // gives a null token and the check below returns null.
             val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
             val appToken = applicationInfo.metaData?.get("AdjustToken") as String?

             if (appToken.isNullOrEmpty()) {
                 logger.error("The configuration says to enable Adjust, but no app token was defined; skipping Adjust setup")
                 logger.debug("Adjust: DISABLED")
                 return null
             }

             val environment = json.getString("environment")

             val eventTokens: MutableMap<String, String> = HashMap()
             val eventTokensJson = json.optJSONObject("eventTokens")
             eventTokensJson?.let {
                 for (key in eventTokensJson.keys()) {
                     val token = eventTokensJson.getString(key)
                     eventTokens[key] = token
                 }
             }
             if (eventTokens.isEmpty()) {
                 logger.warn("Adjust is enabled, but event tokens weren't defined.")
             }

             logger.debug("Adjust: ENABLED")
             // Added after the emptiness check, so the warning above only concerns tokens taken
             // from the configuration.
             eventTokens["set_user_properties"] = "aaaaa"

             val appName = if (pluginConfiguration.attributes.containsKey("appName"))
                 pluginConfiguration.attributes["appName"].toString()
             else null

             if (!pluginConfiguration.attributes.containsKey("schema_version")){
                 logger.debug("aeconfig.json > analyticsbroker > config > schemaVersion is missing!")
             } else
             {
                 // SchemaVersionValue is set only on this Adjust path, so when Adjust is disabled
                 // this code never sets it.
                 SchemaVersionValue.schemaVersion = pluginConfiguration.attributes.get("schema_version").toString()
             }
             val appIdentifer = ApplicationInfo.getInstance().appIdentifier
             // Stored before returning so the early return above hands back this instance next
             // time.
             adjustTracker = AdjustTracker(appName, appIdentifer, appToken, environment, eventTokens)
             return adjustTracker
         }

         private fun tryToCreateFirebaseTracker(pluginConfiguration: PluginConfiguration): FirebaseTracker? {
            if (!pluginConfiguration.attributes.containsKey("firebase")) {
                logger.debug("Firebase Analytics: DISABLED")
                return null
            }

            val firebaseJson = pluginConfiguration.attributes["firebase"] as String
            if (!JSONObject(firebaseJson).getBoolean("enabled")) {
                logger.debug("Firebase Analytics: DISABLED")
                return null
            }

            logger.debug("Firebase Analytics: ENABLED")
            // Unlike Adjust, a fresh FirebaseTracker is built on each call.
            return FirebaseTracker()
        }
    }
}
