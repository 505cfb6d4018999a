package com.lormeren.appengine.privacymanager

/**
 * GDPR DTO to store important config about GDPR
 *
 * @param isStatus : Controls the GDPR status.
 * @param idGdpr : controls the GDPR user ID.
 * @param consentLevel : Controls the user consent level.
 */
data class GdprDto(val isStatus: Boolean? = false, val idGdpr: String? = "", val consentLevel: Long? = 0)
