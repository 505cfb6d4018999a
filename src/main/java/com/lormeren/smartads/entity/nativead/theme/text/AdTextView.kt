/*
 * Holds a native ad element's text styling, read from JSON by Gson, and passes it between Android
 * components as a Parcelable. The Parcel constructor must read fields in the same order
 * writeToParcel writes them: six strings, then two nullable flags.
 */
package com.lormeren.smartads.entity.nativead.theme.text

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AdTextView(

    @SerializedName("fontName")
    val fontName: String? = null,

    @SerializedName("fontSize")
    val fontSize: String? = null,

    @SerializedName("fontColor")
    val fontColor: String? = null,

    @SerializedName("numberOfLines")
    val numberOfLines: String? = null,

    @SerializedName("minimumScaleFactor")
    val minimumScaleFactor: String? = null,

    @SerializedName("textAlignment")
    val textAlignment: String? = null,

    @SerializedName("uppercased")
    @Expose
    val uppercased: Boolean? = false,

    @SerializedName("lowercased")
    @Expose
    val lowercased: Boolean? = false

) : Parcelable {

    /**
     * Mirrors writeToParcel: a leading 0 means null and no second int follows; otherwise the next
     * int is the flag, so 1,1 gives true and 1,0 gives false.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt().let { it != 0 },
        if (parcel.readInt() == 0) null else parcel.readInt().let { it != 0 })

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ): Unit = with(parcel) {
        writeString(fontName)
        writeString(fontSize)
        writeString(fontColor)
        writeString(numberOfLines)
        writeString(minimumScaleFactor)
        writeString(textAlignment)
        // apply returns the non-null Boolean, so the elvis branch runs only when the flag is null:
        // true writes 1,1, false writes 1,0, null writes a single 0.
        uppercased?.apply {
            parcel.writeInt(1)
            parcel.writeInt(if (this) 1 else 0)
        } ?: parcel.writeInt(0)
        lowercased?.apply {
            parcel.writeInt(1)
            parcel.writeInt(if (this) 1 else 0)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Android framework looks up when
         * unparceling.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<AdTextView> {
            override fun createFromParcel(parcel: Parcel): AdTextView = AdTextView(parcel)
            override fun newArray(size: Int): Array<AdTextView?> = arrayOfNulls(size)
        }
    }
}
