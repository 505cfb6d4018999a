/*
 * Pairs an integer id and a list of attributes with a name that may be null.
 */
package com.lormeren.smartads.configrepository.jsonModel

data class Waterfall(
    val attributes: List<Attribute>,
    val id: Int,
    val name: String?
)
