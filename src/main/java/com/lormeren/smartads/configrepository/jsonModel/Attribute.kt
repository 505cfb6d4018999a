/*
 * Immutable value holder for one named attribute: its value, description, possible values as a
 * single string, a required flag and a validator type.
 */
package com.lormeren.smartads.configrepository.jsonModel

data class Attribute(
        val id: Int,
        val name: String,
        val value: String,
        val required: Boolean,
        val description: String,
        val possibleValues: String,
        val validatorType: ValidatorType
)
