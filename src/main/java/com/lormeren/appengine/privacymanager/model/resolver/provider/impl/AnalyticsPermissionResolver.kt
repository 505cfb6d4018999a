/*
 * Resolves analytics provider permissions through the shared base lookup. Here permissionSource
 * defaults to null, which leaves the table empty. Only the fallback list and the optional iab
 * value set this resolver apart.
 */
package com.lormeren.appengine.privacymanager.model.resolver.provider.impl

import com.lormeren.appengine.privacymanager.PermissionSource
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderTypePermission
import com.lormeren.appengine.privacymanager.model.resolver.provider.AbstractProviderPermissionResolver

internal class AnalyticsPermissionResolver(
    providerTypePermission: ProviderTypePermission,
    consentLevel: Int?,
    permissionSource: PermissionSource? = null,
    override val iab: String? = null
) : AbstractProviderPermissionResolver(providerTypePermission, consentLevel, permissionSource) {

    /**
     * When consent level is neither 0 nor 2, an unknown provider copies firebase's stored
     * permission, or adjust's if firebase is absent.
     */
    override fun getFallbackProviders(): List<String> =
        listOf("firebase", "adjust")
}
