package com.lormeren.appengine.privacymanager

import com.lormeren.appengine.privacymanager.jsonmodel.CountryRegulationOld
import com.lormeren.appengine.privacymanager.jsonmodel.Permission
import com.lormeren.appengine.privacymanager.jsonmodel.PermissionGroup
import com.lormeren.appengine.privacymanager.jsonmodel.RegulationConfiguration

/**
 * Maps the old cached format onto RegulationConfiguration. Fields it lacks become neutral: a
 * missing configId gives id 0, and regulationType and offlineBehavior are null, so the consent and
 * offline handlers skip their work.
 */
internal fun convertDataRegulationOld(configConvert: CountryRegulationOld) = RegulationConfiguration(
    id = configConvert.countryRegulation?.configId ?: 0,
    regulationType = null,
    consentRequired = configConvert.countryRegulation?.consentRequired,
    overrideConsent = null,
    privacyCenterEnabled = configConvert.countryRegulation?.privacyCenterEnabled,
    offlineBehavior = null,
    packageConfig = null
)
