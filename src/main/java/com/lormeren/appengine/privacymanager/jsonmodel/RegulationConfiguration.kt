/*
 * Gson model of one regulation configuration, keyed by "configId", optionally carrying the user's
 * consent response and the permission groups used offline, as an override, or to force opt-out.
 */
package com.lormeren.appengine.privacymanager.jsonmodel

import com.google.gson.annotations.SerializedName

data class RegulationConfiguration(
    @SerializedName("configId")
    val id: Int,
    @SerializedName("consentResponse")
    val consent: UserConsent? = null,
    val consentRequired: Boolean? = false,
    val regulationType: String? = "",
    val country: String? = "",
    var privacyCenterEnabled: Boolean? = false,
    val packageLoadingTimeout: Int? = 0,
    @SerializedName("package")
    val packageConfig: Package? = null,
    val offlineBehavior: PermissionGroup? = null,
    val overrideConsent: PermissionGroup? = null,
    val forceOptOut: PermissionGroup? = null,
    val ip: String? = null,
    val askForConsent: Boolean = false
)
