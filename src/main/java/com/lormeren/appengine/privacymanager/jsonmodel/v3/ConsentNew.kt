/*
 * Describes one consent submission with device identifiers, app version, country, IP and package
 * info. Both consentList and permissions use the ConsentList shape. Gson reads the JSON keys
 * advertisingId, configId and package into differently named properties.
 */
package com.lormeren.appengine.privacymanager.jsonmodel.v3

import com.google.gson.annotations.SerializedName

data class ConsentNew(
    @SerializedName("advertisingId")
    val advertisingID: String,
    val appVersion: String,
    @SerializedName("configId")
    val configID: Int? = 0,
    val consentLevel: Int? = 0,
    val consentList: List<ConsentList>,
    val consentScreen: String,
    val country: String,
    val idfa: String,
    val idfv: String,
    val ip: String,
    @SerializedName("package")
    val packageInfo: PackageNew? = null,
    val permissions: List<ConsentList>,
    val regulationType: String? = ""
)
