package com.lormeren.smartads.adtype.fullscreen.rewarded

import com.lormeren.smartads.entity.NetworkModel

/**
 * RewardedMediationInfo is a object to contain information about mediation waterfall occurred in a networkAd load, storing
 * the mediation network [mediationNetwork], the mediated network [mediatedNetwork] and the tag of mediated network [mediatedTag].
 */
object RewardedMediationInfo {
    /**
     * mediationNetwork of NetworkAd. It is the network that contains information of mediated networks that was responsible for serve the ads
     */
    var mediationNetwork: NetworkModel? = null
        /**
         * Only setInfo and reset can change this value, so the three fields are always written
         * together.
         */
        private set
    /**
     * mediatedNetwork of NetworkAd. It is the network that was responsible for serve the ads
     */
    var mediatedNetwork: NetworkModel? = null
        private set
    /**
     * mediatedTag of NetworkAd. It is the tag identifier of the model responsible for serve the ads
     */
    var mediatedTag: String? = null
        private set

    /**
     * Function to set values of mediation waterfall, mediationNetwork, mediatedNetwork and mediatedTag, to pass a complete information about the load process of an ad
     *
     * @param mediationNetwork is the NetworkModel of mediationNetwork for setting
     * @param mediatedNetwork is the NetworkModel of mediatedNetwork for setting
     * @param mediatedTag is the tag of mediatedNetwork for setting
     */
    fun setInfo(mediationNetwork: NetworkModel? = null, mediatedNetwork: NetworkModel? = null, mediatedTag: String? = null) {
        // Any argument left out defaults to null, so a partial call also clears fields that were
        // set by an earlier load.
        this.mediationNetwork = mediationNetwork
        this.mediatedNetwork = mediatedNetwork
        this.mediatedTag = mediatedTag
    }

    /**
     * Function to reset values of Mediation Info for defaults
     */
    fun reset() {
        // Calling setInfo with nulls keeps one write path, so all three fields go back to null
        // together.
        this.setInfo(mediationNetwork = null, mediatedNetwork = null, mediatedTag = null)
    }
}
