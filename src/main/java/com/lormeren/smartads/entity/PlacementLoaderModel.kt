/*
 * Pairs a placement name with its ad loader; either may be null.
 */
package com.lormeren.smartads.entity

import com.lormeren.smartads.adloader.AdLoader

data class PlacementLoaderModel (val placementName: String?, var placementLoader: AdLoader?)
