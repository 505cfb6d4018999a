/*
 * Ad trigger record with placement and count; the secondary constructor keeps qty at 0.
 */
package com.lormeren.appengine.triggerdebug.model

data class Ads(
    var trigger: String? = null,
    var placement: String? = null,
    var qty: Int? = 0
) {

    constructor(trigger: String, placement: String, show: Boolean) : this(
        trigger = trigger,
        placement = placement
    )
}
