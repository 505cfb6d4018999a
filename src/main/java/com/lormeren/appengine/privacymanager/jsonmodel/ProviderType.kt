package com.lormeren.appengine.privacymanager.jsonmodel

import com.google.gson.annotations.SerializedName
import java.util.Locale

/**
 * Serialized names are lowercase, while the enum constants are uppercase.
 */
enum class ProviderType {
    @SerializedName("analytics") ANALYTICS,
    @SerializedName("monetization") MONETIZATION,
    @SerializedName("crash") CRASH,
    @SerializedName("push") PUSH;

    companion object {
        /**
         * valueOf throws IllegalArgumentException for unknown names; toUpperCase uses the root
         * locale, so "analytics" maps to ANALYTICS.
         */
        fun fromValue(value: String): ProviderType = ProviderType.valueOf(value.toUpperCase(Locale.ROOT))
    }
}
