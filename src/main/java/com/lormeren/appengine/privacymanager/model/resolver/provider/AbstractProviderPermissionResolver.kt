/*
 * Builds a per-provider consent table from a ProviderTypePermission and answers permission queries
 * from it. Subclasses supply only the ordered fallback provider names. The constructor fills
 * permissionMap, updatePermissionInfo can later rewrite entries in bulk, and getConsentMap exposes
 * the table as booleans. Answers for providers not in the table are built on each call, marked
 * DEFINED_BY_SYSTEM and never stored.
 */
package com.lormeren.appengine.privacymanager.model.resolver.provider

import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.privacymanager.PermissionSource
import com.lormeren.appengine.privacymanager.PermissionSource.DEFINED_BY_SYSTEM
import com.lormeren.appengine.privacymanager.jsonmodel.Permission
import com.lormeren.appengine.privacymanager.jsonmodel.Permission.OFF
import com.lormeren.appengine.privacymanager.jsonmodel.Permission.ON
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderTypePermission
import com.lormeren.appengine.privacymanager.model.resolver.IPermissionResolver

internal abstract class AbstractProviderPermissionResolver(
    providerTypePermission: ProviderTypePermission,
    private val consentLevel: Int?,
    permissionSource: PermissionSource?
) : IPermissionResolver {

    class PermissionInfo(var permission: Permission, var permissionSource: PermissionSource)

    private val logger = Logger.getLogger("AppEngine", javaClass.simpleName)

    internal val permissionMap: MutableMap<String, PermissionInfo> = mutableMapOf()

    init {
        providerTypePermission.providers.forEach { provider ->
            val permission = if (provider.consented) ON else OFF
            // With a null permissionSource the map stays empty, so every lookup falls through to
            // the consent-level rules below.
            permissionSource?.let {
                this.permissionMap[provider.name] = PermissionInfo(permission, it)
            }
        }
    }

    abstract fun getFallbackProviders(): List<String>

    /**
     * Replaces every entry whose permission equals oldPermission with a new PermissionInfo. For
     * example, moving OFF to ON gives all OFF providers ON plus the given source, and existing ON
     * entries keep their old source.
     */
    fun updatePermissionInfo(oldPermission: Permission, newPermission: Permission, permissionSource: PermissionSource) {
        val oldPermissionList: MutableMap<String, PermissionInfo> = mutableMapOf()
        // Matching keys are gathered in a first pass and rewritten in a second, so the map is not
        // written while it is being iterated.
        this.permissionMap.forEach { (key, value) ->
            if (value.permission == oldPermission) {
                oldPermissionList[key] = value
            }
        }

        oldPermissionList.forEach { (key, _) ->
            this.permissionMap[key] = PermissionInfo(newPermission, permissionSource)
        }
    }

    override fun getPermission(provider: String): Permission = getPermissionInfo(provider).permission

    override fun getPermissionSource(provider: String): PermissionSource = getPermissionInfo(provider).permissionSource

    /**
     * Only stored providers appear here; answers built from consent level or fallbacks are not
     * included.
     */
    fun getConsentMap(): Map<String, Boolean> = permissionMap.mapValues { it.value.permission.consented }

    // Unknown providers: level 2 grants, level 0 refuses, otherwise the first known fallback provider decides
    private fun getPermissionInfo(provider: String): PermissionInfo =
        findInfo(provider)
            ?: when (consentLevel) {
                2 -> PermissionInfo(ON, DEFINED_BY_SYSTEM)
                0 -> PermissionInfo(OFF, DEFINED_BY_SYSTEM)
                else -> {
                    val fallbackProviders = getFallbackProviders()

                    // Keeps the subclass's fallback order but matches keys exactly, unlike
                    // findInfo. With ["firebase", "adjust"] and only adjust stored, adjust's
                    // permission is copied.
                    val nextProviders = fallbackProviders.filter { permissionMap.containsKey(it) }

                    if (nextProviders.isNotEmpty()) {
                        permissionMap[nextProviders.first()]!!.let {
                            PermissionInfo(it.permission, DEFINED_BY_SYSTEM)
                        }
                    } else {
                        PermissionInfo(OFF, DEFINED_BY_SYSTEM)
                    }
                }
            }

    /**
     * Does a linear scan comparing keys without regard to case, so "Firebase" finds a "firebase"
     * entry. It returns null when no key matches.
     */
    private fun findInfo(provider: String): PermissionInfo? {
        this.permissionMap.forEach { entry ->
            if (entry.key.equals(provider, ignoreCase = true)) {
                return entry.value
            }
        }
        return null
    }
}
