package com.lormeren.smartads.configrepository.jsonModel

/**
 * The country the configuration was served for; nothing reads it.
 */
data class Country(
        val code: String?,
        val name: String?
)
