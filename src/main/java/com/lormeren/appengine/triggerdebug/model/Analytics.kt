/*
 * Analytics trigger record with an adjust flag and a count, which starts at 0 unless given.
 */
package com.lormeren.appengine.triggerdebug.model

data class Analytics(
    var trigger: String? = null,
    var adjust: Boolean? = false,
    var qty: Int? = 0
) {

    constructor(trigger: String, adjust: Boolean) : this(
        trigger = trigger,
        adjust = adjust,
        qty = 0
    )
}
