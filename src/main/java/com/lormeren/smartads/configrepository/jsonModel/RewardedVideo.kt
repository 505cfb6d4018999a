/*
 * Groups a waterfall, placements, attributes and an optional global tag list that defaults to
 * null.
 */
package com.lormeren.smartads.configrepository.jsonModel

data class RewardedVideo(
    val waterfall: Waterfall,
    val placements: List<Placement>,
    val globalTagList: List<GlobalTag>? = null,
    val attributes: List<Attribute>
)
