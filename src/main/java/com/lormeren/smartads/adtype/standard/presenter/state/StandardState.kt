/*
 * Lists the events a presenter state must handle: ad replacement, position and offset changes,
 * container availability, pause and resume, enable and disable, ad callbacks and destruction. Each
 * state decides which of these change the current state.
 */
package com.lormeren.smartads.adtype.standard.presenter.state

import com.lormeren.smartads.SmartStandardPosition
import com.lormeren.smartads.adtype.standard.presenter.OnExhibitionStandard
import com.lormeren.smartads.networkAd.StandardNetworkAd

internal interface StandardState {
    /**
     * A readable label for the state, such as "Blocked State".
     */
    val name: String

    fun updateNetworkAd(networkAd: OnExhibitionStandard)

    fun updatePosition(position: SmartStandardPosition)
    fun updateOffset(leftOffset: Int, offsetUnit: SmartStandardPosition.OffsetUnit)

    fun onContainerBecameAvailable()
    fun onContainerBecameUnavailable()

    fun pause()
    fun resume()

    fun enable()
    fun disable()

    fun onAdOpened(networkAd: StandardNetworkAd)
    fun onAdClosed(networkAd: StandardNetworkAd)
    fun onAdLeftApplication(networkAd: StandardNetworkAd)

    fun destroy()
}
