/*
 * Lists the supported ad networks with their JSON names, mediation tags and activity class
 * prefixes; the companion looks up a network by its JSON name or checks whether an activity class
 * belongs to any network.
 */
package com.lormeren.smartads.entity

import com.lormeren.smartads.common.exception.InvalidNetworkException

enum class NetworkModel(val jsonName: String,
                                 private val activityPrefixList: List<String>,
                                 val paramTagMediation: String,
                                 val privacyName: String,
                                 val tagMediate: String) {

    APPLOVIN(jsonName = "APPLOVIN",
            activityPrefixList = listOf("com.applovin"),
            paramTagMediation = "adUnitID",
            privacyName = "AppLovin",
            tagMediate = ""),
    AMAZON(jsonName = "AMAZON",
            activityPrefixList = listOf(),
            paramTagMediation = "com.amazon",
            privacyName = "",
            tagMediate = "");

    companion object {
        /**
         * Scans each network's prefixes in declaration order and returns true on the first match;
         * AMAZON has no prefixes, so only names starting with com.applovin match.
         */
        fun isNetworkActivity(activityName: String): Boolean {
            values().forEach { networkModel ->
                networkModel.activityPrefixList.forEach {
                    if (activityName.startsWith(it)) {
                        return true
                    }
                }
            }
            return false
        }
        fun withName(jsonName: String): NetworkModel {
            // Matching is exact and case-sensitive, so "applovin" finds nothing; instead of
            // returning null, it throws InvalidNetworkException.
            return NetworkModel.values().find { it.jsonName == jsonName } ?: throw InvalidNetworkException("Could not convert value (" + jsonName + ") to a NetworkModel")

        }
    }
}
