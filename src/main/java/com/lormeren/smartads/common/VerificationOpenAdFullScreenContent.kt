/*
 * Checks, three seconds after a full-screen ad was asked to show, whether the activity in front
 * belongs to an ad SDK, and reports the result. isAdShowedFullScreenContent schedules the check,
 * and validationAdVisible decides by matching the activity's class name against SDK name
 * fragments. Both branches first notify the optional NetworkAdViewerListener and then always call
 * openFullScreenContent with the outcome.
 */
package com.lormeren.smartads.common

import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

class VerificationOpenAdFullScreenContent(val networkModel: NetworkModel, val adViewerListener: NetworkAdViewerListener?, val networkAd: NetworkAd, private val openFullScreenContent: OpenFullScreenContent) {
    fun isAdShowedFullScreenContent(){
        runDelayed( {
            // AdTypeManager.instance and its activity must be non-null when the delay ends; the
            // class name checked is whatever activity is in front at that moment.
            val nameActivity  = AdTypeManager.instance?.activity!!.javaClass.name;
            val isCurrentVisible = validationAdVisible(nameActivity);
            if (isCurrentVisible){
                adViewerListener?.onNetworkAdOpened(networkAd = networkAd)
                openFullScreenContent.onOpenFullScreenContent(isCurrentVisible);
            } else {
                val error = NetworkAdPresentationError(
                    NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR,
                    "not show view presentation 3s "
                )
                adViewerListener?.onNetworkAdError(networkAd, error)
                openFullScreenContent.onOpenFullScreenContent(false);
            }


        }, 3000)

    }

    private fun validationAdVisible(nameView : String) : Boolean {

        // This is a substring match, mostly on the lowercased name:
        // com.google.android.gms.ads.AdActivity lowercases to a string containing gms and returns
        // true, while com.example.MainActivity matches no fragment and returns false.
        return  nameView.lowercase().contains("unity") ||
                nameView.lowercase().contains("gms") ||
                nameView.lowercase().contains("ads") ||
                nameView.lowercase().contains("com.google") ||
                nameView.lowercase().contains("mopub") ||
                nameView.lowercase().contains("fan") ||
                nameView.contains("facebook") ||
                nameView.lowercase().contains("applovin") ||
                nameView.lowercase().contains("unity") ||
                nameView.lowercase().contains("ironsource") ||
                nameView.lowercase().contains("chartboost") ||
                nameView.lowercase().contains("fyber") ||
                nameView.lowercase().contains("vungle") ||
                nameView.lowercase().contains("hybid");

    }
}
