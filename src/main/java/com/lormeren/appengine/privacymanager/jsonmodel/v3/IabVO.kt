/*
 * Same field as Iab but defaulting to null, keyed by field name.
 */
package com.lormeren.appengine.privacymanager.jsonmodel.v3

import com.google.gson.annotations.Expose

data class IabVO(
    @Expose val consentString: String? = null
)
