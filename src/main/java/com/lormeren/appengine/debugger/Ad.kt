/*
 * Ad counts for one trigger: total calls and successful calls.
 */
package com.lormeren.appengine.debugger

data class Ad(val placement: String, var qty: Int = 0, var success: Int = 0, val trigger: String)
