/*
 * Groups the optional layout settings for four screen orientations, each parsed by Gson from its
 * annotated JSON key and passed on as a Parcelable. Writing and reading nest each orientation's
 * own parcel data behind an int presence flag. The fixed order is portrait, upside-down portrait,
 * landscape right, landscape left, so the two methods must change in step.
 */
package com.lormeren.smartads.entity.nativead

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Gson matches fields by the annotated keys, such as portraitUpsidedown, so the property names can
 * differ from the JSON spelling without changing parsing.
 */
data class NativeAdFormat(
    @SerializedName("portrait") val portrait: Portrait? = null,
    @SerializedName("portraitUpsidedown") val portraitUpsideDown: PortraitUpsideDown? = null,
    @SerializedName("landscapeRight") val landScapeRight: LandScapeRight? = null,
    @SerializedName("landscapeLeft") val landScapeLeft: LandScapeLeft? = null
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<NativeAdFormat> {
        override fun createFromParcel(parcel: Parcel): NativeAdFormat {
            // Each readInt runs just before the field it guards, since arguments evaluate left to
            // right. Flags 0, 1, 0, 0 give only an upside-down portrait.
            return NativeAdFormat(
                if (parcel.readInt() == 0) null else Portrait.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else PortraitUpsideDown.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else LandScapeRight.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() != 0) LandScapeLeft.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<NativeAdFormat?> {
            return arrayOfNulls(size)
        }
    }

    // Each nullable field is preceded by a presence flag (0 = null, 1 = present).
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (portrait == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            portrait.writeToParcel(dest, flags)
        }
        if (portraitUpsideDown == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            portraitUpsideDown.writeToParcel(dest, flags)
        }
        if (landScapeRight == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            landScapeRight.writeToParcel(dest, flags)
        }
        if (landScapeLeft == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            landScapeLeft.writeToParcel(dest, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

}
