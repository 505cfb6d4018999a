package com.lormeren.appengine.privacymanager.jsonmodel

/**
 * Model class for caching.
 */
data class CacheVersion(val id: Int? = 0, val data: String) {
}
