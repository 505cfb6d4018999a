package com.lormeren.smartads.adloader.policy

/**
 * SatisfactoryLevelPolicy that only accepts the best ad.
 *
 * @constructor Create the SatisfactoryLevelPolicy by 0
 */
class BestAdPolicy : SatisfactoryLevelPolicy(0) {
    /**
     * Level 0 is the only satisfactory level under this policy.
     */
    override fun description() = "Best ad loaded"
}
