/*
 * While banners run, updateNetworkAd, position changes and a container becoming available all lead
 * to tryToShowAd on the UI thread. It attaches the ad view to the presenter's container, positions
 * it, and starts or resumes the refresh timer. When the timer finishes, the ready ad is marked
 * SHOWING_EXPIRED and the listener is told. pause, disable, an unavailable container and destroy
 * each pause the timer first.
 */
package com.lormeren.smartads.adtype.standard.presenter.state

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.SmartStandardPosition
import com.lormeren.smartads.adtype.standard.presenter.OnExhibitionStandard
import com.lormeren.smartads.adtype.standard.presenter.OnExhibitionStandard.ExhibitionState
import com.lormeren.smartads.adtype.standard.presenter.StandardPresenter
import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.common.runOnUIThread

/**
 * The state in which banners are shown: a ready ad is put in the presenter's container at the
 * configured position, and once it has been shown for the refresh interval the listener is told
 * its presentation time finished.
 */
internal class StandardRunningState(presenter: StandardPresenter, refreshIntervalInSec: Int) :
    AbstractStandardState(presenter), StateConsciousTimer.ConsciousTimerListener {
    override val name = "Running State"

    /**
     * The interval is in seconds, so 30 becomes 30000 ms. Multiplying by 1000L gives a Long, so
     * large intervals cannot overflow Int. Setting the listener here sends each finish to
     * onTimerFinished.
     */
    private val refreshTimer = StateConsciousTimer(refreshIntervalInSec * 1000L).also { it.listener = this }

    override fun updateNetworkAd(networkAd: OnExhibitionStandard) =
        AppEngine.instance().currentActivity.runOnUIThread {
            // The base update runs before the same ad is shown.
            super.updateNetworkAd(networkAd)
            tryToShowAd(networkAd)
        }

    /**
     * Shows the given ad when there is a container for it; an ad shown for the first time reports
     * the start of its presentation and starts the refresh timer.
     */
    fun tryToShowAd(networkAd: OnExhibitionStandard?) =
        AppEngine.instance().currentActivity.runOnUIThread {
            val container = presenter.containerView
            val view = networkAd?.view
            // If there is no ad, view or container, nothing changes, including the timer.
            if (networkAd == null || view == null || container == null) {
                return@runOnUIThread
            }

            // Compares by identity. A view with another parent is detached first, because Android
            // throws IllegalStateException when adding a view that already has a parent. Repeat
            // calls for the same container only reposition the view.
            if (view.parent !== container) {
                (view.parent as? ViewGroup)?.removeView(view)
                container.addView(view)
            }
            // Containers other than RelativeLayout and LinearLayout get the view but no
            // positioning.
            when (container) {
                is RelativeLayout -> SmartStandardPosition.setAdViewPositionForRelativeLayout(
                    view, presenter.position, presenter.scaleFactor, presenter.leftOffset, presenter.offsetUnit)
                is LinearLayout -> SmartStandardPosition.setAdViewPositionForLinearLayout(
                    view, presenter.position, presenter.scaleFactor, presenter.leftOffset, presenter.offsetUnit)
            }
            setContainerVisible(true)

            // Only the first showing reports the start and resets the timer. An ad already SHOWING
            // or SHOWING_EXPIRED only resumes the timer, for example after being unblocked.
            if (networkAd.state == ExhibitionState.NOT_STARTED) {
                networkAd.state = ExhibitionState.SHOWING
                presenter.logger.verbose("Showing ad", networkAd)
                presenter.listener.onAdStartPresentation(networkAd.networkAd, networkAd.placementName.toString())
                refreshTimer.reset()
            }
            // Runs on every successful show, including right after a reset.
            refreshTimer.resume()
        }

    override fun onTimerFinished() {
        // readyNetworkAd may be null, but the listener is told either way.
        presenter.readyNetworkAd?.let {
            it.state = ExhibitionState.SHOWING_EXPIRED
            presenter.logger.verbose("Presentation time finished", it)
        }
        presenter.listener.onAdPresentationTimeFinish()
    }

    override fun updatePosition(position: SmartStandardPosition) {
        super.updatePosition(position)
        // The view is already in the container, so this only reapplies the new position.
        tryToShowAd(presenter.readyNetworkAd)
    }

    override fun onContainerBecameAvailable() {
        tryToShowAd(presenter.readyNetworkAd)
    }

    override fun onContainerBecameUnavailable() {
        presenter.logger.verbose("Blocking presentation")
        // The timer is paused before the switch, so it cannot finish while presentation is
        // blocked.
        changeState(presenter.blockedState, executeBefore = { refreshTimer.pause() })
    }

    override fun pause() {
        presenter.logger.verbose("Pausing presentation")
        changeState(presenter.pausedState, executeBefore = { refreshTimer.pause() })
    }

    override fun disable() {
        presenter.logger.verbose("Disabling")
        // Besides pausing the timer, this hides the container before switching to the disabled
        // state.
        changeState(presenter.disabledState, executeBefore = {
            refreshTimer.pause()
            setContainerVisible(false)
        })
    }

    override fun destroy() {
        // The timer is paused before the base destroy runs.
        refreshTimer.pause()
        super.destroy()
    }
}
