/*
 * Holds the app's current privacy permissions per provider type and answers privacy events posted
 * through the event dispatcher. The two updatePermissions overloads fill one shared resolver map.
 * It holds either one permission for a whole provider type or per-provider resolvers built from
 * consent data. overridePermission edits those entries, while getPermission, logPermissions,
 * buildPermissionJson and the GetCurrentConsent handler read them. Observers are registered when
 * the object is first initialized, so events reach it only after something has accessed
 * PrivacyManager. Showing the privacy center picks a GDPR screen or a web view from the cached
 * regulation configuration and reports the outcome as events.
 */
package com.lormeren.appengine.privacymanager

import android.content.Intent
import androidx.core.content.ContextCompat
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.appengine.eventdispatcher.IEventObserver
import com.lormeren.appengine.eventdispatcher.events.Event
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.privacymanager.activity.PrivacyCenterActivity
import com.lormeren.appengine.privacymanager.activity.PrivacyCenterGdprActivity
import com.lormeren.appengine.privacymanager.activity.model.SimpleUserConsent
import com.lormeren.appengine.privacymanager.filemanager.PrivacyCacheManager
import com.lormeren.appengine.privacymanager.jsonmodel.Permission
import com.lormeren.appengine.privacymanager.jsonmodel.PermissionGroup
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderType
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderType.ANALYTICS
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderType.CRASH
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderType.MONETIZATION
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderType.PUSH
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderTypePermission
import com.lormeren.appengine.privacymanager.jsonmodel.RegulationConfiguration
import com.lormeren.appengine.privacymanager.model.resolver.IPermissionResolver
import com.lormeren.appengine.privacymanager.model.resolver.provider.AbstractProviderPermissionResolver
import com.lormeren.appengine.privacymanager.model.resolver.provider.impl.AnalyticsPermissionResolver
import com.lormeren.appengine.privacymanager.model.resolver.provider.impl.CrashPermissionResolver
import com.lormeren.appengine.privacymanager.model.resolver.provider.impl.MonetizationPermissionResolver
import com.lormeren.appengine.privacymanager.model.resolver.provider.impl.PushPermissionResolver
import com.lormeren.appengine.privacymanager.model.resolver.providertype.ProviderTypePermissionResolver
import com.lormeren.appengine.utils.appendQueryStringField
import com.lormeren.appengine.utils.runOnUIThread
import com.google.gson.Gson
import java.util.Locale

object PrivacyManager : IEventObserver {

    val logger = Logger.getLogger("AppEngine [PRIVACY]", PrivacyManager::class.java.simpleName)

    /**
     * Keyed by provider type. Each value is either a ProviderTypePermissionResolver that gives one
     * permission to every provider of the type, or a per-provider resolver from the consent-based
     * overload. An empty map means no update has run yet, which getPermission treats as everything
     * allowed.
     */
    private val permissionMap = mutableMapOf<ProviderType, IPermissionResolver>()
    /**
     * Written only by the consent-based updatePermissions; null until that runs.
     */
    private var consentLevel: Int? = null
    /**
     * Not assigned in this object. Privacy-center availability, the web view URL and the loading
     * timeout all read it, and a null value makes the center report unavailable.
     */
    var currentConfig: RegulationConfiguration? = null

    /**
     * Runs once, on first access to the object; the three event names must match the cases handled
     * in notifyEvent.
     */
    init {
        EventDispatcher.getInstance().addObserver("PrivacyEvent_ShowPrivacyCenter", this)
        EventDispatcher.getInstance().addObserver("PrivacyEvent_GetCurrentConsent", this)
        EventDispatcher.getInstance().addObserver("PrivacyEvent_CheckPrivacyCenterAvailability", this)
    }

    /**
     * Stores one type-wide resolver per provider type, so every provider of that type gets the
     * same permission. Entries are overwritten, not cleared: when monetization is null here, a
     * monetization resolver from an earlier call stays in the map. consentLevel is left unchanged.
     */
    fun updatePermissions(permissionGroup: PermissionGroup, permissionSource: PermissionSource) {
        permissionMap[ANALYTICS] =
            ProviderTypePermissionResolver(permissionGroup.analytics, permissionSource)
        permissionMap[PUSH] =
            ProviderTypePermissionResolver(permissionGroup.push, permissionSource)
        permissionMap[CRASH] =
            ProviderTypePermissionResolver(permissionGroup.crash, permissionSource)

        permissionGroup.monetization?.let {
            permissionMap[MONETIZATION] =
                ProviderTypePermissionResolver(permissionGroup.monetization, permissionSource)
        }
    }

    /**
     * Builds per-provider resolvers from consent data. Only the four handled types are stored, and
     * a later list entry of the same type overwrites an earlier one. The level is saved even when
     * permissions is null, in which case the map stays as it was; called with all defaults, this
     * only sets the level to 0.
     */
    fun updatePermissions(
        permissions: List<ProviderTypePermission>? = null,
        consentLevel: Int? = 0,
        permissionSource: PermissionSource? = null
    ) {
        permissions?.let { permissions ->
            permissions.forEach { providerTypePermission ->
                when (providerTypePermission.providerType) {
                    ANALYTICS ->
                        permissionMap[ANALYTICS] =
                            AnalyticsPermissionResolver(
                                providerTypePermission,
                                consentLevel,
                                permissionSource
                            )
                    // Monetization also receives the iab.consentString carried by its list entry.
                    MONETIZATION ->
                        permissionMap[MONETIZATION] =
                            MonetizationPermissionResolver(
                                providerTypePermission,
                                consentLevel,
                                permissionSource, providerTypePermission.iab.consentString
                            )
                    CRASH ->
                        permissionMap[CRASH] =
                            CrashPermissionResolver(providerTypePermission, consentLevel, permissionSource)
                    PUSH ->
                        permissionMap[PUSH] =
                            PushPermissionResolver(providerTypePermission, consentLevel, permissionSource)
                    else -> {}
                }
            }
        }

        this.consentLevel = consentLevel
    }

    /**
     * Only analytics, crash and push support overrides. A type-wide resolver stored by the group
     * update is replaced as a whole when its permission is the old one.
     */
    fun overridePermission(
        providerType: ProviderType, oldPermission:
        Permission, newPermission: Permission, permissionSource: PermissionSource
    ) {
        // Without an entry for the type nothing happens, so an override before any update does
        // nothing.
        if (permissionMap[providerType] != null) {
            (permissionMap[providerType] as? ProviderTypePermissionResolver)?.let { resolver ->
                if (providerType != MONETIZATION && resolver.permission == oldPermission) {
                    // Example: analytics stored type-wide as P; overriding P to Q stores a new
                    // type-wide Q resolver, while overriding some other value R to Q leaves P in
                    // place.
                    permissionMap[providerType] = ProviderTypePermissionResolver(newPermission, permissionSource)
                }
                // Returns whenever the entry is type-wide, even when nothing was replaced, so
                // type-wide entries never reach the per-provider branch below.
                return
            }
            // Per-provider entries delegate to updatePermissionInfo. The hard casts depend on the
            // consent-based overload storing the matching resolver class for each type.
            // Monetization falls to the empty branch and is never changed here.
            when (providerType) {
                ANALYTICS ->
                    (permissionMap[providerType] as AnalyticsPermissionResolver).updatePermissionInfo(
                        oldPermission,
                        newPermission,
                        permissionSource
                    )
                CRASH ->
                    (permissionMap[providerType] as CrashPermissionResolver).updatePermissionInfo(
                        oldPermission,
                        newPermission,
                        permissionSource
                    )
                PUSH ->
                    (permissionMap[providerType] as PushPermissionResolver).updatePermissionInfo(
                        oldPermission,
                        newPermission,
                        permissionSource
                    )
                else -> {}
            }
        }
    }

    /**
     * Before any update the map is empty and every provider is reported ON. Once anything is
     * stored, a type without an entry gives null instead. Example: after a single group update
     * whose monetization is null, getPermission(MONETIZATION, x) returns null.
     */
    fun getPermission(providerType: ProviderType, provider: String): Permission? {
        return if (permissionMap.isNotEmpty()) {
            permissionMap[providerType]?.getPermission(provider)
        } else {
            Permission.ON
        }
    }

    /**
     * Writes only when the app runs on the intranet. A type-wide entry prints one line, and a
     * per-provider entry prints one line per provider in provider-name order.
     */
    fun logPermissions() {
        permissionMap.keys.forEach { providerType ->
            if (AppEngine.instance().isIntranet) {
                logger.verbose("$providerType")
            }

            when (val resolver = permissionMap[providerType]) {
                is ProviderTypePermissionResolver ->
                    if (AppEngine.instance().isIntranet) {
                        logger.verbose("\t- [${resolver.permission}]  [${resolver.permissionSource}]  All providers")
                    }
                is AbstractProviderPermissionResolver -> resolver.permissionMap.toSortedMap().keys.forEach { provider ->
                    if (AppEngine.instance().isIntranet) {
                        logger.verbose("\t- [${resolver.permissionMap.toSortedMap()[provider]!!.permission}]  [${resolver.permissionMap.toSortedMap()[provider]!!.permissionSource}]  $provider")
                    }
                }
            }
        }
    }

    /**
     * The regulation type must match GDPR exactly, since ignoreCase is false; a missing cached
     * configuration also takes the GDPR path.
     */
    private fun showPrivacyCenter() {
        val regionConfig = PrivacyCacheManager.getConfiguration()
        if (regionConfig == null || regionConfig.regulationType.equals("GDPR", false)) {
            // The GDPR activity is started before the dialog work below is scheduled on the UI
            // thread.
            openViewGoogle()
            AppEngine.instance().currentActivity.runOnUIThread {
                logPermissions()
                // Both callbacks end by posting PrivacyCenterDidDisappear. Inside the object
                // expression, this is the callback object, so that object rather than
                // PrivacyManager is passed as the event's sender.
                PrivacyGdpr.showPrivacyCenter(
                    callback = object : IConsentInfo {
                        override fun onOpenPrivacy() {
                            logger.verbose("onOpenPrivacy")
                            // Turns the center off for the current configuration, so a later
                            // availability check answers unavailable.
                            currentConfig?.privacyCenterEnabled = false
                            EventDispatcher.getInstance()
                                .postEvent("PrivacyEvent_PrivacyCenterDidDisappear", this)
                        }

                        override fun onConsentInfo() {
                            logger.verbose("onConsentInfo")
                            EventDispatcher.getInstance().postEvent("PrivacyEvent_ConsentChanged", this)
                            // The consent is read from the cache after ConsentChanged is posted
                            // and handed on as an update; if none is cached, only the two events
                            // go out.
                            val consent = PrivacyCacheManager.getConsent()
                            if (consent != null) {
                                AppEngine.instance().privacyFlowController.handleNewConsentGdrp(
                                    consent,
                                    null,
                                    "GDPR",
                                    isUpdate = true
                                )
                            }
                            EventDispatcher.getInstance()
                                .postEvent("PrivacyEvent_PrivacyCenterDidDisappear", this)
                        }
                    }
                )
            }
        } else {
            openWebView()
        }
    }

    private fun openViewGoogle() {
        // The intent is built with the application context but started from the current activity.
        val privacyCenterIntent = Intent(AppEngine.instance().applicationContext, PrivacyCenterGdprActivity::class.java)
        privacyCenterIntent.putExtra("isGdp", true)

        ContextCompat.startActivity(AppEngine.instance().currentActivity, privacyCenterIntent, null)
    }

    private fun openWebView() {
        val privacyCenterIntent = Intent(AppEngine.instance().applicationContext, PrivacyCenterActivity::class.java)
        // Null when there is no current configuration or package URL, and the extra is then null
        // too.
        val queryUrl = currentConfig?.packageConfig?.url?.appendQueryStringField("page", "privacy-center")
        privacyCenterIntent.putExtra(
            "url",
            queryUrl
        )

        privacyCenterIntent.putExtra("packageLoadingTimeout", currentConfig?.packageLoadingTimeout)
        // This can be an empty string when no consent is cached and the map cannot be serialized.
        privacyCenterIntent.putExtra("consentJson", buildPermissionJson())
        ContextCompat.startActivity(AppEngine.instance().currentActivity, privacyCenterIntent, null)
    }

    // Without a stored consent, only provider-type-wide permissions can be serialized.
    private fun buildPermissionJson(): String {
        val consent = PrivacyCacheManager.getConsent()
        return if (consent == null) {
            // Only the first entry's class is checked; all other entries are serialized through
            // getPermission whatever their class.
            if (permissionMap.size > 0 && permissionMap.entries.first().value is ProviderTypePermissionResolver) {
                val gson = Gson()
                // Keys are each type's toString lowercased, and every permission is asked for with
                // an empty provider name.
                val permissionMap: Map<String, Any?> = permissionMap.entries.map { entry ->
                    entry.key.toString().lowercase(Locale.ROOT) to entry.value.getPermission("")
                }.toMap()
                gson.toJson(permissionMap)
            } else {
                if (AppEngine.instance().isIntranet) {
                    logger.error("Could not build permission Json. Invalid state!")
                }
                ""
            }
        } else {
            // With a cached consent, the JSON comes from the consent itself, not from
            // permissionMap; a null permissions or consentLevel throws here.
            val gson = Gson()
            gson.toJson(
                SimpleUserConsent(
                    consent.permissions!!,
                    consent.consentLevel!!,
                    consent.consentScreen.toString()
                )
            )
        }
    }

    /**
     * Events are handled on whatever thread the dispatcher calls from, except the privacy-center
     * dialog, which is posted to the UI thread.
     */
    override fun notifyEvent(event: Event) {
        when (event.type) {
            "PrivacyEvent_ShowPrivacyCenter" -> showPrivacyCenter()
            "PrivacyEvent_CheckPrivacyCenterAvailability" -> {
                // Available only when a configuration is set and its flag is true; a null
                // configuration counts as unavailable.
                if (currentConfig?.privacyCenterEnabled == true) {
                    EventDispatcher.getInstance().postEvent("PrivacyEvent_PrivacyCenterAvailable", this)
                } else {
                    EventDispatcher.getInstance().postEvent("PrivacyEvent_PrivacyCenterUnavailable", this)
                }
            }
            "PrivacyEvent_GetCurrentConsent" -> {
                // A missing attributes map or key is only logged, and no CurrentConsent event is
                // posted, so the requester gets no reply.
                if (event.attributes != null && event.attributes!!.containsKey("providerTypes")) {
                    val privacyInfoMapFromState = mutableMapOf<String, MutableMap<String, String?>>()
                    // Unchecked cast: the attribute must map provider type names to lists of
                    // provider names.
                    val providerTypes = event.attributes!!["providerTypes"] as Map<String, List<String>>

                    // The first pass seeds every requested provider with null so the reply keeps
                    // the request's shape. Example: {analytics: [a, b]} becomes {analytics: {a:
                    // null, b: null}}, and the second pass then fills in each permission as a
                    // string.
                    providerTypes.map {
                        val typeMap: MutableMap<String, String?> = mutableMapOf()
                        it.value.forEach {
                            typeMap[it] = null
                        }
                        privacyInfoMapFromState[it.key] = typeMap
                    }

                    providerTypes.forEach { typePermission ->
                        typePermission.value.forEach { provider ->
                            val permissionResolver =
                                permissionMap[ProviderType.fromValue(typePermission.key)]
                            // This reads the map directly, so unlike getPermission an empty map
                            // does not default to ON; it takes the missing-resolver branch.
                            if (permissionResolver != null) {
                                privacyInfoMapFromState[typePermission.key]!![provider] =
                                    permissionResolver.getPermission(provider).toString()
                            } else {
                                if (AppEngine.instance().isIntranet) {
                                    logger.error("Provider from type '${typePermission.key}' privacy info note found!")
                                }
                                // Unknown provider type: answer without consent data
                                EventDispatcher.getInstance().postEvent("PrivacyEvent_CurrentConsent", this)
                                // The return leaves notifyEvent entirely, so the remaining
                                // providers are skipped and exactly one CurrentConsent event is
                                // posted.
                                return
                            }
                        }
                    }

                    // Reached only when every requested type had a resolver.
                    EventDispatcher.getInstance()
                        .postEvent("PrivacyEvent_CurrentConsent", this, privacyInfoMapFromState)
                } else {
                    if (AppEngine.instance().isIntranet) {
                        logger.error("GetCurrentConsent 'providerTypes' (Map<String, List<String>>) attribute not found! ")
                    }
                }
            }
        }
    }

}
