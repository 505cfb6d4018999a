/*
 * Groups the three trigger record lists, which Gson reads from the JSON keys ads, analytics and
 * unregistered.
 */
package com.lormeren.appengine.triggerdebug.model

import com.google.gson.annotations.SerializedName

data class TriggerStats(
    @SerializedName("ads")
    val adsList: List<Ads>,
    @SerializedName("analytics")
    val analyticsList: List<Analytics>,
    @SerializedName("unregistered")
    val unregisteredList: List<Unregistered>
)
