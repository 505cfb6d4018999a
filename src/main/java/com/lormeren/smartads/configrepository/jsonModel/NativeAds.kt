/*
 * Native-ad settings with the same fields as Fullscreen, including a globalTagList that defaults
 * to null.
 */
package com.lormeren.smartads.configrepository.jsonModel

data class NativeAds(
        val waterfall: Waterfall,
        val placements: List<Placement>,
        val globalTagList: List<GlobalTag>? = null,
        val attributes: List<Attribute>
)
