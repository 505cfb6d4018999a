/*
 * Holds a user's provider permissions, consent level and consent screen, all nullable with
 * defaults.
 */
package com.lormeren.appengine.privacymanager.activity.model

import com.lormeren.appengine.privacymanager.jsonmodel.ProviderTypePermission

class SimpleUserConsent(val permissions: List<ProviderTypePermission>? = null, val consentLevel: Int? = 0, val consentScreen: String? = "DEFAULT")
