/*
 * Holds one user's consent record together with the advertising id and app version. Gson reads and
 * writes packageConfig under the JSON key "package" and permissions under "consentList".
 */
package com.lormeren.appengine.privacymanager.jsonmodel

import com.google.gson.annotations.SerializedName

data class CompleteUserConsent (
        val advertisingId: String,
        val appVersion: String,
        val configId: Int? = 0,
        @SerializedName("package") val packageConfig: Package? = null,
        val regulationType: String? = "",
        val consentLevel: Int? = 0,
        @SerializedName("consentList") val permissions: List<ProviderTypePermission>? = null,
        val consentScreen: String? = "",
        val country: String? = ""
){
    /**
     * Builds the record from a UserConsent by copying its consent fields. The regulation type
     * comes from the argument instead.
     */
    constructor(consent: UserConsent, regulationType: String? = "", advertisingId: String, appVersion: String) :
        this(advertisingId,
             appVersion,
             consent.configId,
             consent.packageConfig,
             regulationType,
             consent.consentLevel,
             consent.permissions,
             consent.consentScreen,
             consent.country)
}
