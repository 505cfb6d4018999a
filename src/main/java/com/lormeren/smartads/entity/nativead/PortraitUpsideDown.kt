/*
 * Holds the layout for an ad element in the upside-down portrait orientation: optional position,
 * size and design, mapped from JSON by Gson and carried as a Parcelable. Its parcel layout matches
 * Portrait's: for position, size and design in that order, an int flag (0 for null, 1 for present)
 * followed by the value's own data. createFromParcel reads the flags and values back in the same
 * order.
 */
package com.lormeren.smartads.entity.nativead

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

/**
 * Describes orientation data for the ad's element - PortraitUpsideDown.
 */
data class PortraitUpsideDown(
    
    /**
     * Represent the position parameters of an element
     */
    @SerializedName("position")
    val position: Position? = null,
    
    /**
     * Describes the item's size
     */
    @SerializedName("size")
    val size: Size? = null,
    
    /**
     * Describes the item's design
     */
    @SerializedName("design")
    val design: Design? = null
) : Parcelable {
    /**
     * Each field writes a 0 flag when null, or a 1 flag followed by its own parcel data.
     * createFromParcel depends on this exact order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (position == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            position.writeToParcel(out, flags)
        }
        if (size == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            size.writeToParcel(out, flags)
        }
        if (design == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            design.writeToParcel(out, flags)
        }
    }
    
    /**
     * Returns 0 because none of these values reports special parcel contents.
     */
    override fun describeContents(): Int {
        return 0
    }
    
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<PortraitUpsideDown> = object : Parcelable.Creator<PortraitUpsideDown> {
            override fun createFromParcel(parcel: Parcel): PortraitUpsideDown {
                // Named arguments are evaluated left to right, so the reads follow the write
                // order. Design is rebuilt through parcelableCreator rather than a CREATOR field.
                // Example: with all three fields null, the parcel holds just three 0 flags.
                return PortraitUpsideDown(position = if (parcel.readInt() == 0) null else Position.CREATOR.createFromParcel(parcel),size = if (parcel.readInt() == 0) null else Size.CREATOR.createFromParcel(parcel),design = if (parcel.readInt() == 0) null else parcelableCreator<Design>().createFromParcel(parcel))
            }
            
            // Creates an array of the requested size with every slot null.
            override fun newArray(size: Int): Array<PortraitUpsideDown?> {
                return arrayOfNulls(size)
            }
            
        }
    }
}
