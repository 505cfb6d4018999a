/*
 * Ready state holding a loaded ad; it ignores all events and keeps the inherited reset and
 * destroy.
 */
package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader

internal class RegularAdLoaderAdReadyState(regularLoader: RegularAdLoader) : AbstractAdLoaderState(regularLoader) {

    override val name: String
        get() = "AD_READY"
}
