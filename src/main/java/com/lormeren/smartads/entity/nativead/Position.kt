/*
 * Holds a native ad's x and y position as the strings the JSON gives and passes them between
 * Android components as a Parcelable, writing and reading the two strings in one fixed order.
 */
package com.lormeren.smartads.entity.nativead

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Both values are kept as the strings the JSON gives; readers convert them with toFloat().
 */
data class Position(

    @SerializedName("x")
    val x: String? = null,

    @SerializedName("y")
    val y: String? = null

) : Parcelable {
    /**
     * Reads x, then y, the order writeToParcel writes them; swapping either side would exchange
     * the two values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString())

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) = with(parcel) {
        writeString(x)
        writeString(y)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Position> {
            override fun createFromParcel(parcel: Parcel): Position = Position(parcel)
            override fun newArray(size: Int): Array<Position?> = arrayOfNulls(size)
        }
    }
}
