/*
 * Resolves crash-reporting provider permissions through the shared base lookup. Unlike the
 * analytics resolver, it requires an explicit permissionSource argument, which may still be null,
 * and iab defaults to null.
 */
package com.lormeren.appengine.privacymanager.model.resolver.provider.impl

import com.lormeren.appengine.privacymanager.PermissionSource
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderTypePermission
import com.lormeren.appengine.privacymanager.model.resolver.provider.AbstractProviderPermissionResolver

internal class CrashPermissionResolver(
    providerTypePermission: ProviderTypePermission,
    consentLevel: Int?,
    permissionSource: PermissionSource?,
    override val iab: String? = null
) : AbstractProviderPermissionResolver(providerTypePermission, consentLevel, permissionSource) {

    /**
     * When consent level is neither 0 nor 2, an unknown provider takes crashlytics' stored
     * permission, otherwise OFF.
     */
    override fun getFallbackProviders(): List<String> =
        listOf("crashlytics")
}
