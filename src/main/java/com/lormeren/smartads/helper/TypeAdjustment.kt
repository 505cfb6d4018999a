/*
 * Names kinds of adjustment as plain enum constants with no extra data.
 */
package com.lormeren.smartads.helper

enum class TypeAdjustment {
    UNIT_TEST,
    APPLOVIN,
    IMPROVEMENT,
    PROGRESS
}
