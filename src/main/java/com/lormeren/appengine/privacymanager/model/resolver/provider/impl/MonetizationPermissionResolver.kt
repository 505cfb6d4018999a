/*
 * Resolves monetization provider permissions through the shared base lookup. Both permissionSource
 * and iab must be passed explicitly, since neither has a default, though either may be null.
 */
package com.lormeren.appengine.privacymanager.model.resolver.provider.impl

import com.lormeren.appengine.privacymanager.PermissionSource
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderTypePermission
import com.lormeren.appengine.privacymanager.model.resolver.provider.AbstractProviderPermissionResolver

internal class MonetizationPermissionResolver(
    providerTypePermission: ProviderTypePermission,
    consentLevel: Int?,
    permissionSource: PermissionSource?,
    override val iab: String?
) : AbstractProviderPermissionResolver(providerTypePermission, consentLevel, permissionSource) {

    /**
     * When consent level is neither 0 nor 2, an unknown provider copies admob's stored permission,
     * then mopub's, otherwise OFF.
     */
    override fun getFallbackProviders(): List<String> =
        listOf("admob", "mopub")
}
