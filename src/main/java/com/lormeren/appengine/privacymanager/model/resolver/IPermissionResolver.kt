/*
 * Defines how a caller asks, per provider name, for a Permission and for the PermissionSource
 * behind it, alongside an optional iab string.
 */
package com.lormeren.appengine.privacymanager.model.resolver

import com.lormeren.appengine.privacymanager.PermissionSource
import com.lormeren.appengine.privacymanager.jsonmodel.Permission

internal interface IPermissionResolver {
    val iab: String?
    fun getPermission(provider: String): Permission
    fun getPermissionSource(provider: String): PermissionSource
}
