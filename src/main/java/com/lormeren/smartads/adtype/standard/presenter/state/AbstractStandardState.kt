/*
 * Supplies the shared behaviour for every state of a standard-ad presenter. States keep no data of
 * their own: they read and write fields on the shared presenter, and work that touches views goes
 * through runOnUIThread on the current activity. Most events default to doing nothing, so a
 * subclass overrides only the events it reacts to. Transitions go through changeState, which
 * replaces presenter.currentState between optional before and after callbacks.
 */
package com.lormeren.smartads.adtype.standard.presenter.state

import android.view.View
import android.view.ViewGroup
import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.SmartStandardPosition
import com.lormeren.smartads.adtype.standard.presenter.OnExhibitionStandard
import com.lormeren.smartads.adtype.standard.presenter.StandardPresenter
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.networkAd.StandardNetworkAd

internal abstract class AbstractStandardState(val presenter: StandardPresenter): StandardState {

    /**
     * Tears down the previous ready ad before storing the new one, so the presenter keeps a single
     * ready ad and an old banner is not left attached.
     */
    override fun updateNetworkAd(networkAd: OnExhibitionStandard) =
        AppEngine.instance().currentActivity.runOnUIThread {
            val readyNetworkAd = presenter.readyNetworkAd
            if (readyNetworkAd != null)
                destroyBanner(readyNetworkAd)

            presenter.readyNetworkAd = networkAd
        }

    override fun updatePosition(position: SmartStandardPosition) {
        presenter.position = position
    }

    /**
     * Only stores the values on the presenter and does not lay out the banner again.
     */
    override fun updateOffset(leftOffset: Int, offsetUnit: SmartStandardPosition.OffsetUnit) {
        presenter.leftOffset = leftOffset
        presenter.offsetUnit = offsetUnit
    }

    /**
     * These are no-ops by default, so a state that does not override an event ignores it. For
     * example, pause reaching the disabled state does nothing.
     */
    override fun pause() {}

    override fun resume() {}

    override fun enable() {}

    override fun disable() {}

    override fun onContainerBecameAvailable() {}
    override fun onContainerBecameUnavailable() {}

    override fun onAdOpened(networkAd: StandardNetworkAd) {}
    override fun onAdClosed(networkAd: StandardNetworkAd) {}
    override fun onAdLeftApplication(networkAd: StandardNetworkAd) {}

    /**
     * Clears the reference last, so a later updateNetworkAd has no old ad to destroy a second
     * time.
     */
    override fun destroy() =
        AppEngine.instance().currentActivity.runOnUIThread {
            presenter.logger.debug("Destroying presenter")
            presenter.readyNetworkAd?.let { destroyBanner(it) }
            presenter.containerView?.visibility = View.GONE
            presenter.readyNetworkAd = null
        }

    fun setContainerVisible(visible: Boolean) =
        AppEngine.instance().currentActivity.runOnUIThread {
            if (visible)
                presenter.containerView?.visibility = View.VISIBLE
            else
                presenter.containerView?.visibility = View.GONE
        }

    /**
     * executeBefore runs while the old state is still current. executeAfter runs once `to` is
     * current, so calls made inside it reach the new state.
     */
    fun changeState(
        to: StandardState,
        executeBefore: (() -> Unit)? = null,
        executeAfter: (() -> Unit)? = null
    ) =
        AppEngine.instance().currentActivity.runOnUIThread {
            executeBefore?.invoke()

            presenter.currentState = to

            executeAfter?.invoke()
        }

    /**
     * Hides the ad view and detaches it from its parent before selfDestroy. The safe cast skips
     * detaching when the view is null or its parent is not a ViewGroup.
     */
    private fun destroyBanner(networkAd: OnExhibitionStandard) =
        AppEngine.instance().currentActivity.runOnUIThread {
            networkAd.view?.visibility = View.GONE
            (networkAd.view?.parent as? ViewGroup)?.removeView(networkAd.view)

            networkAd.selfDestroy()
            presenter.logger.verbose("Ad destroyed...")
        }
}
