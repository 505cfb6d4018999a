/*
 * Analytics call count for one trigger, with an adjust flag.
 */
package com.lormeren.appengine.debugger

data class Analytic(val adjust: Boolean, var qty: Int = 0, val trigger: String)
