/*
 * Resolves push provider permissions through the shared base lookup. permissionSource must be
 * given, and iab defaults to null.
 */
package com.lormeren.appengine.privacymanager.model.resolver.provider.impl

import com.lormeren.appengine.privacymanager.PermissionSource
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderTypePermission
import com.lormeren.appengine.privacymanager.model.resolver.provider.AbstractProviderPermissionResolver

internal class PushPermissionResolver(
    providerTypePermission: ProviderTypePermission,
    consentLevel: Int?,
    permissionSource: PermissionSource?,
    override val iab: String? = null
) : AbstractProviderPermissionResolver(providerTypePermission, consentLevel, permissionSource) {

    /**
     * When consent level is neither 0 nor 2, an unknown provider copies firebase's stored
     * permission, then onesignal's, otherwise OFF.
     */
    override fun getFallbackProviders(): List<String> =
        listOf("firebase", "onesignal")
}
