/*
 * Gives each native ad view element its own nullable Ad layout entry, which Gson reads from JSON
 * keys that match the property names.
 */
package com.lormeren.smartads.entity.nativead

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code, so a Design can be put in a Bundle.
 */
@Parcelize
data class Design(
  @SerializedName("adAttribution")
  val adAttribution: Ad? = null,
  @SerializedName("adIcon")
  val adIcon: Ad? = null,
  @SerializedName("adTitle")
  val adTitle: Ad? = null,
  @SerializedName("adBody")
  val adBody: Ad? = null,
  @SerializedName("adMedia")
  val adMedia: Ad? = null,
  @SerializedName("adButton")
  val adButton: Ad? = null
) : Parcelable
