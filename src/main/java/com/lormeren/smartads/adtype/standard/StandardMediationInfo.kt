package com.lormeren.smartads.adtype.standard

import com.lormeren.smartads.entity.NetworkModel

/**
 * Holds the information of the mediation that generated the ad.
 */
object StandardMediationInfo {

    /**
     * Represents the mediation network that triggered the ad.
     */
    var mediationNetwork: NetworkModel? = null
        /**
         * The setter is private so these fields change only through setInfo or reset.
         */
        private set

    /**
     * Represents the network that actually provided the ad.
     */
    var mediatedNetwork: NetworkModel? = null
        private set

    /**
     * Represents the tag of the AdUnit that actually provided the ad.
     */
    var mediatedTag: String? = null
        private set

    /**
     * Sets the information of the mediation and the network that showed the ad.
     *
     * @param mediationNetwork the mediation [NetworkModel].
     * @param mediatedNetwork the mediated [NetworkModel].
     * @param mediatedTag the mediated tag.
     */
    fun setInfo(
        mediationNetwork: NetworkModel? = null,
        mediatedNetwork: NetworkModel? = null,
        mediatedTag: String? = null
    ) {
        // All three fields are overwritten together, so any argument left out becomes null rather
        // than keeping its previous value.
        this.mediationNetwork = mediationNetwork
        this.mediatedNetwork = mediatedNetwork
        this.mediatedTag = mediatedTag
    }

    /**
     * Resets all mediation and mediated networks.
     */
    fun reset() {
        // With no arguments every parameter defaults to null, so this clears all three fields in
        // one call.
        setInfo()
    }
}
