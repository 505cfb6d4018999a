/*
 * Same shape as Network; without annotations, JSON keys follow field names.
 */
package com.lormeren.appengine.privacymanager.jsonmodel.v3

data class NetworkVO(
    val name: String? = "",
    val consented: Boolean? = false
)
