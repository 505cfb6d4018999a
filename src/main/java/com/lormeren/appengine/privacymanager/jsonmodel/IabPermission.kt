/*
 * Carries a single consent string as an immutable value.
 */
package com.lormeren.appengine.privacymanager.jsonmodel

data class IabPermission(val consentString: String)
