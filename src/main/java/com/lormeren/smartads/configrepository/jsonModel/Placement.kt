/*
 * One named placement with an active flag, description and attributes; tagsList and waterfall
 * default to null when not supplied.
 */
package com.lormeren.smartads.configrepository.jsonModel

data class Placement(
        val name: String,
        val active: Boolean,
        val description: String,
        val attributes: List<Attribute>,
        val tagsList: List<GlobalTag>? = null,
        val waterfall: Waterfall? = null
)
