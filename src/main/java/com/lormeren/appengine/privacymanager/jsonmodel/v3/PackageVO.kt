/*
 * Carries a package id, revision and URL; id and revision default to zero rather than null.
 */
package com.lormeren.appengine.privacymanager.jsonmodel.v3

data class PackageVO(
    val id: Long? = 0L,
    val revision: Long? = 0L,
    val url: String? = null
)
