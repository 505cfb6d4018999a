/*
 * Resolves every provider to the one Permission and PermissionSource given at construction,
 * ignoring the provider name; iab defaults to null.
 */
package com.lormeren.appengine.privacymanager.model.resolver.providertype

import com.lormeren.appengine.privacymanager.PermissionSource
import com.lormeren.appengine.privacymanager.jsonmodel.Permission
import com.lormeren.appengine.privacymanager.model.resolver.IPermissionResolver

class ProviderTypePermissionResolver(internal val permission: Permission, internal val permissionSource: PermissionSource, override val iab: String? = null) : IPermissionResolver {

    override fun getPermissionSource(provider: String): PermissionSource = permissionSource

    override fun getPermission(provider: String) = permission

    /**
     * Argument-free overload returning the same permission as the provider-based one.
     */
    fun getPermission(): Permission = permission
}
