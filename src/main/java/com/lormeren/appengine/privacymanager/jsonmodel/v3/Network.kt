/*
 * Records one named network and whether it was consented, defaulting to empty and false.
 */
package com.lormeren.appengine.privacymanager.jsonmodel.v3

import com.google.gson.annotations.SerializedName

data class Network(
    @SerializedName("name") val name: String? = "",
    @SerializedName("consented") val consented: Boolean? = false
)
