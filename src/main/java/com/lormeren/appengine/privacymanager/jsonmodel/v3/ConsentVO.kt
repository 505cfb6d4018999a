/*
 * Consent record built from PackageVO and ConsentListVO entries; it holds IDs as Long, where
 * ConsentNew uses Int.
 */
package com.lormeren.appengine.privacymanager.jsonmodel.v3

import com.google.gson.annotations.SerializedName

data class ConsentVO(
    val regulationType: String? = "DEFAULT",
    val appVersion: String? = "",
    val consentScreen: String? = "DEFAULT",
    @SerializedName("configId")
    val configID: Long? = 0,
    val idfv: String? = "",
    val idfa: String? = "",
    val consentLevel: Long? = 2,
    @SerializedName("package")
    val welcome6Package: PackageVO,
    val consentList: List<ConsentListVO>
)
