package com.lormeren.smartads.adloader.policy

import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.networkAd.NetworkAd

/**
 * Implementation of SatisfactionPolicy
 *
 * The preference of this policy is ad network model in list
 *
 * @param[networks] List to use as filter.
 */
class NetworkProviderPolicy(private val networks: List<NetworkModel>) : SatisfactionPolicy {

    /**
     * Matches on definedNetwork, not requestedNetwork; an empty list never matches.
     */
    override fun isMet(networkAd: NetworkAd): Boolean {
        return networks.contains(networkAd.definedNetwork)
    }

    override fun description(): String {
        return "Ad network listed in: $networks"
    }
}
