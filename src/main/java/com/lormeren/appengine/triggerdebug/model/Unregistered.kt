/*
 * Trigger record holding only a name and a count that starts at 0.
 */
package com.lormeren.appengine.triggerdebug.model

data class Unregistered(
    var trigger: String? = null,
    var qty: Int? = 0
) {

    constructor(trigger: String) : this(
        trigger = trigger,
        qty = 0
    )

}
