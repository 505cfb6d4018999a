package com.lormeren.appengine.privacymanager.jsonmodel

/**
 * The consent page package of a regulation configuration: its id, revision and page url.
 */
data class Package(
    val id: Int? = 0,
    val revision: Int? = 0,
    val url: String = ""
)
