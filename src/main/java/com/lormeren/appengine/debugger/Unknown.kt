/*
 * Call count for one trigger of unknown kind.
 */
package com.lormeren.appengine.debugger

data class Unknown(var qty: Int = 0, val trigger: String)
