package com.lormeren.smartads.entity

/**
 * Data class which maps global configuration properties
 *
 * @property configVersion configuration version
 */
data class GlobalAttributesModel(
    val configVersion: Int? = 0
)
