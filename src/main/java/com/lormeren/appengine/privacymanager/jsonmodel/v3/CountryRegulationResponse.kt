/*
 * Wraps a CountryRegulation with an appleRegulation flag; an absent regulation key leaves it null.
 */
package com.lormeren.appengine.privacymanager.jsonmodel.v3

import com.google.gson.annotations.SerializedName

data class CountryRegulationResponse(
    @SerializedName("countryRegulation") val countryRegulation: CountryRegulation? = null,
    @SerializedName("appleRegulation") val appleRegulation: Boolean? = false
)
