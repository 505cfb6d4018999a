/*
 * Pairs a placement name with a network ad, which defaults to null.
 */
package com.lormeren.smartads.entity

import com.lormeren.smartads.networkAd.NetworkAd

data class PlacementNetworkAdModel (val placementName: String?,
                                             var networkAd: NetworkAd? = null)
