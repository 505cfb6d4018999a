/*
 * Decides whether a loaded network ad is acceptable, and describes the rule.
 */
package com.lormeren.smartads.adloader.policy

import com.lormeren.smartads.networkAd.NetworkAd

interface SatisfactionPolicy {
    fun isMet(networkAd: NetworkAd) : Boolean
    fun description(): String
}
