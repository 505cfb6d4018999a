/*
 * Holds one consent entry for Gson: a type string, a list of possibly null networks and an
 * optional iab block.
 */
package com.lormeren.appengine.privacymanager.jsonmodel.v3

import com.google.gson.annotations.SerializedName

data class ConsentList(
    @SerializedName("type")
    val type: String? = "",
    @SerializedName("networks")
    val networks: List<Network?>? = emptyList(),
    @SerializedName("iab")
    val iab: Iab? = null
)
