/*
 * Holds the position, size and design for the landscape-left case, filled by Gson from the JSON
 * keys in the annotations and passed between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must handle the three fields in the same order, each behind an int
 * presence flag.
 */
package com.lormeren.smartads.entity.nativead

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

data class LandScapeLeft(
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

    companion object CREATOR : Parcelable.Creator<LandScapeLeft> {
        override fun createFromParcel(parcel: Parcel): LandScapeLeft {
            // Kotlin evaluates these arguments left to right, so each readInt takes the flag just
            // before its field. For example, flags 1, 0, 1 give a Position, a null size and a
            // Design. Any nonzero flag counts as present.
            return LandScapeLeft(
                if (parcel.readInt() == 0) null else Position.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else Size.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() != 0) parcelableCreator<Design>().createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<LandScapeLeft?> {
            return arrayOfNulls(size)
        }
    }
}
