/*
 * Gson maps the JSON "smartads" array of strings into this holder.
 */
package com.lormeren.smartads.entity

import com.google.gson.annotations.SerializedName

data class SmartAdsControllerModel(
  @SerializedName("smartads")
  val smartads: List<String>
)
