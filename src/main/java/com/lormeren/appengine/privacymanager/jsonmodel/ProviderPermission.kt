package com.lormeren.appengine.privacymanager.jsonmodel

/**
 * Required provider name and consent given by the user.
 *
 * [name]: provider name.
 *
 * [consented]: user consent.
 */
data class ProviderPermission(val name: String, val consented: Boolean)
