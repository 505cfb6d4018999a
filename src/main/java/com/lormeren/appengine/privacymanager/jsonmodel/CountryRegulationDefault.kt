/*
 * Holds a country's regulation defaults in nullable, mutable fields. Built in Kotlin,
 * offlineBehavior starts as a new OfflineBehavior instead of null.
 */
package com.lormeren.appengine.privacymanager.jsonmodel

import com.google.gson.annotations.SerializedName

data class CountryRegulationDefault(
        @SerializedName("consentRequired") var consentRequired: Boolean? = null,
        @SerializedName("privacyCenterEnabled") var privacyCenterEnabled: Boolean? = null,
        @SerializedName("configId") var configId: Int? = null,
        @SerializedName("offlineBehavior") var offlineBehavior: OfflineBehavior? = OfflineBehavior()
)
