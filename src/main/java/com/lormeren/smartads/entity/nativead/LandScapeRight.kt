/*
 * Carries the position, size and design for the landscape-right case. Gson fills it from JSON, and
 * it travels between Android components as a Parcelable. Fields are written and read in the fixed
 * order position, size, design, each behind an int flag, so both methods must change together.
 */
package com.lormeren.smartads.entity.nativead

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

data class LandScapeRight(
    @SerializedName("position") val position: Position? = null,
    @SerializedName("size") val size: Size? = null,
    @SerializedName("design") val design: Design? = null
) : Parcelable {

    // Each nullable field is preceded by a presence flag (0 = null, 1 = present).
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (position == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            position.writeToParcel(parcel, flags)
        }
        if (size == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            size.writeToParcel(parcel, flags)
        }
        if (design == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            design.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LandScapeRight> {
        override fun createFromParcel(parcel: Parcel): LandScapeRight {
            // Arguments evaluate left to right, so each readInt takes the flag just before its
            // field. A parcel holding flags 0, 0, 0 yields an object with all three fields null.
            return LandScapeRight(
                if (parcel.readInt() == 0) null else Position.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else Size.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() != 0) parcelableCreator<Design>().createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<LandScapeRight?> {
            return arrayOfNulls(size)
        }
    }
}
