/*
 * Consent entry holding IabVO and NetworkVO values; every field has a default, so none must be
 * passed.
 */
package com.lormeren.appengine.privacymanager.jsonmodel.v3

import com.google.gson.annotations.Expose

data class ConsentListVO(
    val type: String? = "",
    @Expose
    val iab: IabVO? = null,
    val networks: List<NetworkVO?>? = emptyList()
)
