/*
 * Holds a native ad's width and height as the strings the JSON gives and passes them between
 * Android components as a Parcelable, writing and reading the two strings in one fixed order.
 */
package com.lormeren.smartads.entity.nativead

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Both values are kept as the strings the JSON gives; readers convert them with toFloat().
 */
data class Size(

    @SerializedName("width")
    val width: String? = null,

    @SerializedName("height")
    val height: String? = null

) : Parcelable {
    /**
     * Reads width, then height, matching writeToParcel; a different order on either side would
     * swap the values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString())

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) = with(parcel) {
        writeString(width)
        writeString(height)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Size> {
            override fun createFromParcel(parcel: Parcel): Size = Size(parcel)
            override fun newArray(size: Int): Array<Size?> = arrayOfNulls(size)
        }
    }
}
