package com.lormeren.smartads.adloader.policy

import com.lormeren.smartads.networkAd.NetworkAd

/**
 * Implementation of SatisfactionPolicy
 *
 * An ad is satisfactory when its level is at most the given level (0 is the best level).
 *
 * @param[level] Worst level still accepted.
 */
open class SatisfactoryLevelPolicy(private val level: Int) : SatisfactionPolicy {

    override fun isMet(networkAd: NetworkAd): Boolean {
        // Inclusive: with level 2, ads of levels 0, 1 and 2 pass and level 3 does not.
        return networkAd.level <= level
    }

    override fun description(): String {
        return "Ad level up to: $level"
    }
}
