/*
 * Fullscreen settings: a waterfall, placements and attributes, with globalTagList defaulting to
 * null rather than an empty list.
 */
package com.lormeren.smartads.configrepository.jsonModel

data class Fullscreen(
        val waterfall: Waterfall,
        val placements: List<Placement>,
        val globalTagList: List<GlobalTag>? = null,
        val attributes: List<Attribute>
)
