/*
 * In the disabled state only enable has an effect: it moves to the running state and calls
 * setupContainer once that state is current.
 */
package com.lormeren.smartads.adtype.standard.presenter.state

import com.lormeren.smartads.adtype.standard.presenter.StandardPresenter

internal class StandardDisabledState(presenter: StandardPresenter) : AbstractStandardState(presenter) {
    override val name = "Disabled State"

    override fun enable() =
        with(presenter) {
            logger.verbose("Enabling")
            changeState(
                to = runningState,
                executeAfter = { setupContainer() }
            )
        }
}
