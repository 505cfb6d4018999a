/*
 * Gson model of a consent response: config id, consent level, screen and country, plus
 * per-provider-type permissions read from "consentList".
 */
package com.lormeren.appengine.privacymanager.jsonmodel

import com.google.gson.annotations.SerializedName

data class UserConsent(
    val configId: Int? = 0,
    @SerializedName("package")
    val packageConfig: Package? = null,
    val consentLevel: Int? = 0,
    @SerializedName("consentList")
    val permissions: List<ProviderTypePermission>? = null,
    val consentScreen: String? = "",
    val country: String? = ""
)
