/*
 * Same shape as RewardedVideo; if globalTagList is not given, it stays null.
 */
package com.lormeren.smartads.configrepository.jsonModel

data class Standard(
    val waterfall: Waterfall,
    val placements: List<Placement>,
    val globalTagList: List<GlobalTag>? = null,
    val attributes: List<Attribute>
)
