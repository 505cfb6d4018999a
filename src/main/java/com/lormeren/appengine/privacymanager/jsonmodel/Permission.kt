package com.lormeren.appengine.privacymanager.jsonmodel

/**
 * Enum with consented value: [Boolean]
 *
 * [ON]: consented
 *
 * [OFF]: not consented
 *
 * [SAFE]: not consented
 */
enum class Permission(val consented: Boolean) {
    ON(true), // grants consent
    OFF(false), // deny consent
    /**
     * SAFE denies consent like OFF, so callers checking only consented cannot tell them apart.
     */
    SAFE(false) // deny consent
}
