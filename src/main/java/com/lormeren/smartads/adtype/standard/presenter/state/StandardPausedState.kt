/*
 * In the paused state, resume returns to the running state and calls setupContainer after the
 * switch, and disable moves to the disabled state. Every other event falls back to the base
 * class's no-ops.
 */
package com.lormeren.smartads.adtype.standard.presenter.state

import com.lormeren.smartads.adtype.standard.presenter.StandardPresenter

internal class StandardPausedState(presenter: StandardPresenter): AbstractStandardState(presenter) {
    override val name = "Paused State"

    override fun resume() =
        with(presenter) {
            logger.verbose("Resuming")
            changeState(
                to = runningState,
                executeAfter = { setupContainer() }
            )
        }

    override fun disable() {
        presenter.logger.verbose("Disabling")
        changeState(presenter.disabledState)
    }
}
