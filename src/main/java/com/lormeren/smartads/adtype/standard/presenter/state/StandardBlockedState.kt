/*
 * Holds presentation back while the container is unavailable. It leaves only when the container
 * becomes available again, or when it is paused or disabled.
 */
package com.lormeren.smartads.adtype.standard.presenter.state

import com.lormeren.smartads.adtype.standard.presenter.StandardPresenter

internal class StandardBlockedState(presenter: StandardPresenter): AbstractStandardState(presenter) {
    override val name = "Blocked State"

    override fun onContainerBecameAvailable() {
        presenter.logger.verbose("Unblocking presentation")
        // Switches to the running state first, then shows the container and passes the stored
        // ready ad, which may be null, to tryToShowAd.
        changeState(
            to = presenter.runningState,
            executeAfter = {
                setContainerVisible(true)
                presenter.runningState.tryToShowAd(presenter.readyNetworkAd)
            }
        )
    }

    override fun pause() {
        presenter.logger.verbose("Pausing presentation")
        changeState(presenter.pausedState)
    }

    override fun disable() {
        presenter.logger.verbose("Disabling")
        changeState(presenter.disabledState)
    }
}
