package com.lormeren.smartads.entity

import com.lormeren.appengine.log.Logger

/**
 * The logger is tagged with AdModelMapper's class name, so these warnings appear under that class.
 */
private val logger = Logger.getLogger("SmartAds", AdModelMapper::class.java.name)

/**
 * Gets an attribute as int from attributes list.
 * If the param has a different type or is not found, default value will be used
 * (as defined in [KnownAttributes])
 *
 * @param attribute KnownAttributes enum value with attribute name and default value
 * @return int value of given attribute
 */
fun List<AttributeModel<*>>.getInt(attribute: AttributeModel.KnownAttributes) =
    getAsNumber(attribute).toInt()

/**
 * Gets an attribute as long from attributes list.
 * If the param has a different type or is not found, default value will be used
 * (as defined in [KnownAttributes])
 *
 * @param attribute KnownAttributes enum value with attribute name and default value
 * @return long value of given attribute
 */
fun List<AttributeModel<*>>.getLong(attribute: AttributeModel.KnownAttributes) =
    getAsNumber(attribute).toLong()

/**
 * Gets an attribute as number from attributes list.
 * If the param has a different type or is not found, default value will be used
 * (as defined in [KnownAttributes])
 *
 * @param attribute KnownAttributes enum value with attribute name and default value
 * @return Number value of given attribute
 */
private fun List<AttributeModel<*>>.getAsNumber(attribute: AttributeModel.KnownAttributes): Number {
    // Only the first attribute with a matching name is used; later duplicates are ignored. A
    // missing name throws NoSuchElementException from first, which is caught below.
    return try {
        this.first { it.name == attribute.paramName }
            .value as? Number
            ?: run {
                logger.warn("Attribute \"${attribute.paramName}\" is not a number")
                // This cast throws ClassCastException if the enum's default is not a Number, so
                // getInt and getLong require numeric defaults.
                attribute.defaultValue as Number
            }
    } catch (e: NoSuchElementException) {
        logger.warn("Attribute \"${attribute.paramName}\" not found")
        attribute.defaultValue as Number
    }
}

/**
 * Gets an attribute as string from attributes list.
 * If the param has a different type or is not found, default value will be used
 * (as defined in [KnownAttributes])
 *
 * @param attribute KnownAttributes enum value with attribute name and default value
 * @return String value of given attribute
 */
fun List<AttributeModel<*>>.getString(attribute: AttributeModel.KnownAttributes): String {
    // A present but null value also falls back to the default, logged as "not a string".
    return try {
        this.first { it.name == attribute.paramName }
            .value as? String
            ?: run {
                logger.warn("Attribute \"${attribute.paramName}\" is not a string")
                attribute.defaultValue as String
            }
    } catch (e: NoSuchElementException) {
        logger.warn("Attribute \"${attribute.paramName}\" not found")
        attribute.defaultValue as String
    }
}

/**
 * Gets an attribute as boolean from attributes list.
 * If the param has a different type or is not found, default value will be used
 * (as defined in [KnownAttributes])
 *
 * @param attribute KnownAttributes enum value with attribute name and default value
 * @return boolean value of given attribute
 */
fun List<AttributeModel<*>>.getBoolean(attribute: AttributeModel.KnownAttributes): Boolean {
    // Same lookup rule as getAsNumber: the first match wins, and a wrong type or missing name
    // falls back to the default with a warning.
    return try {
        this.first { it.name == attribute.paramName }
            .value as? Boolean
            ?: run {
                logger.warn("Attribute \"${attribute.paramName}\" is not a boolean")
                attribute.defaultValue as Boolean
            }
    } catch (e: NoSuchElementException) {
        logger.warn("Attribute \"${attribute.paramName}\" not found")
        attribute.defaultValue as Boolean
    }
}
