/*
 * Holds the position and size of one native ad element, both nullable; Gson reads it and Parcelize
 * makes it Parcelable.
 */
package com.lormeren.smartads.entity.nativead

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Ad(
  @SerializedName("position")
  val position: Position? = null,
  @SerializedName("size")
  val size: Size? = null
) : Parcelable
