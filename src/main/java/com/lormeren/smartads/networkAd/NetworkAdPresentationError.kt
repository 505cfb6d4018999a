package com.lormeren.smartads.networkAd

/**
 * Error raised when a network ad fails to be presented.
 *
 * NetworkAdPresentationErrorTypes:
 *  AD_ERROR: The ad failed to display for an unknown reason.
 *  AD_EXPIRED: The ad expired.
 *  AD_DID_NOT_RESPOND: The ad did not send a close or impression callback.
 */
class NetworkAdPresentationError(val type: NetworkAdPresentationErrorType, val msg: String?) {
    /**
     * Each type carries the reason string used for miss events and in toString.
     */
    enum class NetworkAdPresentationErrorType(val eventReasonToMiss: String) {
        AD_ERROR("ad_presentation_error"),
        AD_EXPIRED("ad_expired"),
        AD_DID_NOT_RESPOND("ad_did_not_respond");
    }

    /**
     * Equality is by type and message only, so two errors with the same type and message compare
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NetworkAdPresentationError

        if (type != other.type) return false
        if (msg != other.msg) return false

        return true
    }

    /**
     * Kept consistent with equals; a null message adds 0 to the hash.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + (msg?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NetworkAdPresentationError [type=${type.eventReasonToMiss}][message=$msg]"
    }
}
