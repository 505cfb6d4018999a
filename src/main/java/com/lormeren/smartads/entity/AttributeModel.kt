package com.lormeren.smartads.entity

/**
 * One configured attribute: its name and its value, already converted to the attribute's validator
 * type (String, Int or Boolean); a value that failed to convert is null.
 */
data class AttributeModel<T>(val name: String, val value: T?) {

    /**
     * The attributes the library reads, with the name they have in the configuration and the
     * value used when the configuration lacks them.
     */
    enum class KnownAttributes(val paramName: String, val defaultValue: Any) {
        /**
         * paramName must match the configuration key exactly. defaultValue is typed Any, so
         * readers cast it to Int, or to String for MUST_SHOW_ADNETWORKS.
         */
        RETRY_DELAY_SEC("retryDelaySec", 30),
        RETRY_DELAY_SEC_WITH_AD("retryDelaySecWithAd", 60),
        MUST_SHOW_ADNETWORKS("mustShowAdNetworks", ""),
        SATISFACTORY_LEVEL("satisfactoryLevel", 0),
        REQUEST_TIMEOUT_SEC("requestTimeoutSec", 30),
        EVENTS_BEFORE_PRESENTATION("eventsBeforePresentation", 0),
        COOLDOWN_SEC_BETWEEN_PRESENTATIONS("cooldownSecBetweenPresentations", 0),
        STARTUP_DELAY("startupDelay", 0),
        PROBABILITY("probability", 100);
    }

    /**
     * Log form, for example "retryDelaySec -> 30", or "-> null" when conversion failed.
     */
    override fun toString(): String {
        return "$name -> $value"
    }
}
