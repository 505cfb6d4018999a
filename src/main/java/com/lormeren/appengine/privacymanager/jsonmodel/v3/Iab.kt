/*
 * Carries the consentString field; an absent key leaves an empty string.
 */
package com.lormeren.appengine.privacymanager.jsonmodel.v3

import com.google.gson.annotations.SerializedName

data class Iab(
    @SerializedName("consentString") val consentString: String? = ""
)
