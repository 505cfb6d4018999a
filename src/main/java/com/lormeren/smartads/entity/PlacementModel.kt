/*
 * Read-only placement record linking a name to an optional waterfall and to lists of tag and
 * network names.
 */
package com.lormeren.smartads.entity

data class PlacementModel (val placementName: String?,
                                    val waterfallModel: WaterfallModel? = null,
                                    val tagsPlacement: List<String>? = null,
                                    val netWorksPlacement: List<String>? = null)
