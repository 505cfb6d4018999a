/*
 * Groups one Permission per category, and only monetization may be null.
 */
package com.lormeren.appengine.privacymanager.jsonmodel

data class PermissionGroup(
        val analytics: Permission,
        val push: Permission,
        val crash: Permission,
        val monetization: Permission?) {
}
