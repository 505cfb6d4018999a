/*
 * Holds one shared record of an interstitial's mediation network, mediated network and tag,
 * writable from outside only through setInfo.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial

import com.lormeren.smartads.entity.NetworkModel

object InterstitialMediationInfo {

  var mediationNetwork: NetworkModel? = null
      private set
  var mediatedNetwork: NetworkModel? = null
      private set
  var mediatedTag: String? = null
      private set

  /**
   * Omitted arguments default to null, so each call replaces all three fields.
   */
  fun setInfo(
    mediationNetwork: NetworkModel? = null,
    mediatedNetwork: NetworkModel? = null,
    mediatedTag: String? = null
  ) {
    this.mediationNetwork = mediationNetwork
    this.mediatedNetwork = mediatedNetwork
    this.mediatedTag = mediatedTag
  }

  fun reset() {
    setInfo(null, null, null)
  }
}
