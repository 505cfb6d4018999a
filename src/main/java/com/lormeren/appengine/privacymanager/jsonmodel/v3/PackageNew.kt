/*
 * Holds a package id, revision and URL, defaulting to zero and empty.
 */
package com.lormeren.appengine.privacymanager.jsonmodel.v3

data class PackageNew(
    val id: Int? = 0,
    val revision: Int? = 0,
    val url: String? = ""
)
