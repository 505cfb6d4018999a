/*
 * Converts a controller name string to its ControllerModel constant by an exact, case-sensitive
 * match against each constant's nameController.
 */
package com.lormeren.smartads.entity

import com.lormeren.smartads.common.exception.InvalidNetworkException

/**
 * Controllers types enum class
 */
enum class ControllerModel(val nameController: String) {
    INTERSTITIAL("interstitial"),
    STANDARD("standard"),
    REWARDED("rewarded"),
    NATIVE_AD("nativead");

    companion object {
        fun withName(nameController: String): ControllerModel {
            values().forEach {
                if (it.nameController == nameController) return it
            }
            // Any name that matches no constant throws InvalidNetworkException instead of
            // returning null, including a differently cased one such as "Interstitial".
            throw InvalidNetworkException("Could not convert value ($nameController) to a ControllerModel")
        }
    }
}
