/*
 * Holds the styling for a native ad's parts: view settings (AdView) for background, attribution,
 * icon, title, body, image and button, and text styles (AdTextView) for attribution, title, body
 * and button. Gson fills it from JSON through the SerializedName keys, and it moves between
 * Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel share one layout:
 * for each of the eleven fields, in declaration order, an int presence flag, then the nested
 * object's own parcel data when the flag is 1. Every field is nullable and defaults to null, so a
 * partial JSON theme still builds.
 */
package com.lormeren.smartads.entity.nativead

import android.os.Parcel
import android.os.Parcelable
import com.lormeren.smartads.entity.nativead.theme.text.AdTextView
import com.lormeren.smartads.entity.nativead.theme.view.AdView
import com.google.gson.annotations.SerializedName

/**
 * Contains the ad's visual data
 */
data class NativeAdTheme(
    
    /**
     * Describes the background element of the native ad
     */
    @SerializedName("backgroundView")
    val backgroundView: AdView? = null,
    
    /**
     * Describes the attribution customization for the native ad
     */
    @SerializedName("adAttibutionView")
    val adAttibutionView: AdView? = null,
    
    /**
     * Describes the design of the icon being used for the ad
     */
    @SerializedName("adIconView")
    val adIconView: AdView? = null,
    
    /**
     * Describes the title design for the native ad
     */
    @SerializedName("adTitleView")
    val adTitleView: AdView? = null,
    
    /**
     * Describes the body element being used on the ad
     */
    @SerializedName("adBodyView")
    val adBodyView: AdView? = null,
    
    /**
     * Describes the style for the picture being used
     */
    @SerializedName("adImageView")
    val adImageView: AdView? = null,
    
    /**
     * Represents the ad's button
     */
    @SerializedName("adButtonView")
    val adButtonView: AdView? = null,
    
    /**
     * Describes the text style for the attribution
     */
    @SerializedName("adAttributionText")
    val adAttibutionText: AdTextView? = null,
    
    /**
     * Describes the text style for the title
     */
    @SerializedName("adTitleText")
    val adTitleText: AdTextView? = null,
    
    /**
     * Describes the text style for the body
     */
    @SerializedName("adBodyText")
    val adBodyText: AdTextView? = null,
    
    /**
     * Describes the text style for the button
     */
    @SerializedName("adButtonText")
    val adButtonText: AdTextView? = null
) : Parcelable {
    /**
     * Writes the eleven fields in the same fixed order that createFromParcel reads them.
     * Reordering, adding or removing a field on only one side shifts every later read onto the
     * wrong bytes.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // A 0 flag stands for null with no further data. A 1 flag is followed by the nested
        // object's own writeToParcel output, so the reader knows whether to call that type's
        // creator.
        if (backgroundView == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            backgroundView.writeToParcel(out, flags)
        }
        if (adAttibutionView == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            adAttibutionView.writeToParcel(out, flags)
        }
        if (adIconView == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            adIconView.writeToParcel(out, flags)
        }
        if (adTitleView == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            adTitleView.writeToParcel(out, flags)
        }
        if (adBodyView == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            adBodyView.writeToParcel(out, flags)
        }
        if (adImageView == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            adImageView.writeToParcel(out, flags)
        }
        if (adButtonView == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            adButtonView.writeToParcel(out, flags)
        }
        // The JSON key here is "adAttributionText" while the property is adAttibutionText.
        // Parcelling is positional and does not use either name.
        if (adAttibutionText == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            adAttibutionText.writeToParcel(out, flags)
        }
        if (adTitleText == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            adTitleText.writeToParcel(out, flags)
        }
        if (adBodyText == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            adBodyText.writeToParcel(out, flags)
        }
        if (adButtonText == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            adButtonText.writeToParcel(out, flags)
        }
    }
    
    /**
     * Returns 0 because no field of this theme reports special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
    
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<NativeAdTheme> = object : Parcelable.Creator<NativeAdTheme> {
            override fun createFromParcel(parcel: Parcel): NativeAdTheme {
                // Kotlin evaluates named arguments in the order written, so each
                // readInt/createFromParcel pair consumes the parcel in field order. Any nonzero
                // flag counts as present. Example: if only adTitleText was set, the parcel holds
                // eight 0 flags, then a 1 and the AdTextView data, then two 0 flags, and only
                // adTitleText comes back non-null.
                return NativeAdTheme(backgroundView = if (parcel.readInt() == 0) null else AdView.CREATOR.createFromParcel(parcel),adAttibutionView = if (parcel.readInt() == 0) null else AdView.CREATOR.createFromParcel(parcel),adIconView = if (parcel.readInt() == 0) null else AdView.CREATOR.createFromParcel(parcel),adTitleView = if (parcel.readInt() == 0) null else AdView.CREATOR.createFromParcel(parcel),adBodyView = if (parcel.readInt() == 0) null else AdView.CREATOR.createFromParcel(parcel),adImageView = if (parcel.readInt() == 0) null else AdView.CREATOR.createFromParcel(parcel),adButtonView = if (parcel.readInt() == 0) null else AdView.CREATOR.createFromParcel(parcel),adAttibutionText = if (parcel.readInt() == 0) null else AdTextView.CREATOR.createFromParcel(parcel),adTitleText = if (parcel.readInt() == 0) null else AdTextView.CREATOR.createFromParcel(parcel),adBodyText = if (parcel.readInt() == 0) null else AdTextView.CREATOR.createFromParcel(parcel),adButtonText = if (parcel.readInt() == 0) null else AdTextView.CREATOR.createFromParcel(parcel))
            }
            
            // Returns an array of the requested size filled with nulls, as the Parcelable.Creator
            // contract expects.
            override fun newArray(size: Int): Array<NativeAdTheme?> {
                return arrayOfNulls(size)
            }
            
        }
    }
}
