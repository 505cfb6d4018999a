/*
 * Final state once a satisfaction policy is met; fetch, pause, resume and new ads are ignored.
 */
package com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state

import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.CrazyfallAdLoader

internal class CrazyfallAdLoaderBestAdReadyState(crazyLoader: CrazyfallAdLoader) : AbstractCrazyfallAdLoaderState(crazyLoader) {
    override val name = "BEST AD READY"
}
