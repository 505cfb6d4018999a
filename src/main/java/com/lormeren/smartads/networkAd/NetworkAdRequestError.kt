package com.lormeren.smartads.networkAd

/**
 * Error raised when a network ad fails to load.
 *
 * NetworkAdRequestErrorTypes:
 *  NO_FILL: The network had no ad to serve.
 *  OTHER: The request failed for another reason.
 *  TIMEOUT: The request took longer than the configured timeout.
 */
class NetworkAdRequestError(val type: NetworkAdRequestErrorType, val msg: String) {
    enum class NetworkAdRequestErrorType {
        NO_FILL,
        OTHER,
        TIMEOUT;
    }

    /**
     * Equality needs both type and message, so two NO_FILL errors with different messages are not
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NetworkAdRequestError

        return type == other.type && msg == other.msg
    }

    /**
     * Uses the same two fields as equals, so equal errors hash alike.
     */
    override fun hashCode(): Int = 31 * type.hashCode() + msg.hashCode()

    override fun toString(): String {
        return "NetworkAdRequestError [type=$type][message=$msg]"
    }
}
