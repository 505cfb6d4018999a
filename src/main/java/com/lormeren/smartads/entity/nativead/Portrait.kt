/*
 * Holds one portrait orientation's layout for an ad element: an optional position, size and
 * design, read from JSON through the Gson keys and passed between Android components as a
 * Parcelable. writeToParcel writes position, size and design in that order, each as an int flag (0
 * for null, 1 for present) followed by the object's own data when present. createFromParcel reads
 * the same sequence back.
 */
package com.lormeren.smartads.entity.nativead

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

/**
 * Describes orientation data for the ad's element - Portrait.
 */
data class Portrait(
    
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
     * The write order (position, size, design) must match the argument order in createFromParcel,
     * or the values are read from the wrong offsets.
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
     * Returns 0: no special contents such as file descriptors are flagged.
     */
    override fun describeContents(): Int {
        return 0
    }
    
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Portrait> = object : Parcelable.Creator<Portrait> {
            override fun createFromParcel(parcel: Parcel): Portrait {
                // Position and Size are rebuilt through their CREATOR fields, while Design's
                // creator is obtained through kotlinx.parcelize's parcelableCreator. Example: with
                // only size set, the parcel reads as 0, then 1 and the Size data, then 0, giving a
                // Portrait with null position and design.
                return Portrait(position = if (parcel.readInt() == 0) null else Position.CREATOR.createFromParcel(parcel),size = if (parcel.readInt() == 0) null else Size.CREATOR.createFromParcel(parcel),design = if (parcel.readInt() == 0) null else parcelableCreator<Design>().createFromParcel(parcel))
            }
            
            // Returns a null-filled array of the requested size for the Parcelable.Creator
            // contract.
            override fun newArray(size: Int): Array<Portrait?> {
                return arrayOfNulls(size)
            }
            
        }
    }
}
