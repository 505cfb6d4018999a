/*
 * Root object that TriggerDebugger serializes. Its lists start empty and are changed in place.
 */
package com.lormeren.appengine.debugger

data class TriggerStats(
    val ads: MutableList<Ad> = mutableListOf(),
    val analytics: MutableList<Analytic> = mutableListOf(),
    val unknowns: MutableList<Unknown> = mutableListOf()
)
