/*
 * Holds one country's privacy regulation settings as exchanged in JSON through Gson: consent
 * flags, regulation type, timeout and config numbers, plus nested permission, package and consent
 * objects.
 */
package com.lormeren.appengine.privacymanager.jsonmodel.v3

import com.lormeren.appengine.privacymanager.jsonmodel.Package
import com.lormeren.appengine.privacymanager.jsonmodel.PermissionGroup
import com.lormeren.appengine.privacymanager.jsonmodel.UserConsent
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor and missing JSON
 * keys keep these defaults, while an explicit JSON null still yields null;
 * countryRegulationPackage binds to the JSON key package.
 */
data class CountryRegulation(
    @Expose @SerializedName("consentRequired") val consentRequired: Boolean? = false,
    @Expose @SerializedName("askForConsent") val askForConsent: Boolean? = false,
    @Expose @SerializedName("regulationType") val regulationType: String? = "",
    @Expose @SerializedName("country") val country: String? = "",
    @Expose @SerializedName("privacyCenterEnabled") val privacyCenterEnabled: Boolean? = false,
    @Expose @SerializedName("packageLoadingTimeout") val packageLoadingTimeout: Int? = 0,
    @Expose @SerializedName("configId") val configId: Int? = 0,
    @Expose @SerializedName("offlineBehavior") val offlineBehavior: PermissionGroup? = null,
    @Expose @SerializedName("package") val countryRegulationPackage: Package? = null,
    @Expose @SerializedName("consentResponse") val consentResponse: UserConsent? = null,
    @Expose @SerializedName("overrideConsent") val overrideConsent: PermissionGroup? = null
)
