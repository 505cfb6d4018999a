/*
 * Holds a native ad view's box styling (fill, border, uniform and per-corner radii), read from
 * JSON by Gson and passed between Android components as a Parcelable. Its parcel form is the eight
 * strings in declaration order, so the constructor and writeToParcel must list them identically.
 */
package com.lormeren.smartads.entity.nativead.theme.view

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AdView(

    @SerializedName("backgroundColor")
    val backgroundColor: String? = null,

    @SerializedName("cornerRadius")
    val cornerRadius: String? = null,

    @SerializedName("borderWidth")
    val borderWidth: String? = null,

    @SerializedName("borderColor")
    val borderColor: String? = null,

    @SerializedName("cornerRadiusLeftTop")
    @Expose
    val cornerRadiusLeftTop: String? = null,

    @SerializedName("cornerRadiusRightTop")
    @Expose
    val cornerRadiusRightTop: String? = null,

    @SerializedName("cornerRadiusLeftBottom")
    @Expose
    val cornerRadiusLeftBottom: String? = null,

    @SerializedName("cornerRadiusRightBottom")
    @Expose
    val cornerRadiusRightBottom: String? = null

) : Parcelable {
    /**
     * Reads in writeToParcel's order; reordering one side silently shifts values, such as a border
     * color landing in a corner radius.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString())

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) = with(parcel) {
        writeString(backgroundColor)
        writeString(cornerRadius)
        writeString(borderWidth)
        writeString(borderColor)
        writeString(cornerRadiusLeftTop)
        writeString(cornerRadiusRightTop)
        writeString(cornerRadiusLeftBottom)
        writeString(cornerRadiusRightBottom)
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField makes CREATOR a static field the Android framework finds when rebuilding an
         * AdView.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<AdView> {
            override fun createFromParcel(parcel: Parcel): AdView = AdView(parcel)
            override fun newArray(size: Int): Array<AdView?> = arrayOfNulls(size)
        }
    }
}
