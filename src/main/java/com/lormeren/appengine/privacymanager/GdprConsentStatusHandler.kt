/*
 * Builds a ConsentVO from the stored UserConsent, the GDPR status and app info, then posts it to
 * the privacy service. If the post fails, the payload is saved so it can be resent later. In both
 * outcomes the listener's onFlowFinished runs only when isUpdate is exactly false, so a null
 * isUpdate is treated like an update and never finishes the flow.
 */
package com.lormeren.appengine.privacymanager

import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.info.ApplicationInfo
import com.lormeren.appengine.privacymanager.filemanager.PrivacyCacheManager
import com.lormeren.appengine.privacymanager.jsonmodel.UserConsent
import com.lormeren.appengine.privacymanager.jsonmodel.v3.ConsentVO
import com.lormeren.appengine.privacymanager.jsonmodel.v3.PackageVO

class GdprConsentStatusHandler(
    private val consent: UserConsent,
    private val regulationType: String?,
    private val controller: PrivacyFlowController,
    private val isUpdate: Boolean?,
) : IStatusGdpr {

    override fun onStatus(gdprDto: GdprDto) {
        val version = ApplicationInfo.getInstance().appVersion
        // A null or empty consentScreen becomes Default, so the payload always carries a screen
        // name.
        val screen = if (consent.consentScreen?.isNotEmpty() == true) {
            consent.consentScreen
        } else {
            "Default"
        }
        // The id and revision are converted to Long, and each stays null when its source value is
        // null.
        val configId = consent.configId?.toLong()
        val appGuid = AppEngine.instance().advertisingId
        val deviceGuid = AppEngine.instance().advertisingId


        val packageVO = PackageVO(
            id = consent.packageConfig?.id?.toLong(),
            revision = consent.packageConfig?.revision?.toLong(),
            url = consent.packageConfig?.url.toString()
        )

        val info  = ConsentVO(regulationType = regulationType,
            appVersion = version,
            consentScreen = screen,
            configID = configId,
            idfa = appGuid,
            idfv = deviceGuid,
            consentLevel = gdprDto.consentLevel,
            welcome6Package = packageVO,
            consentList = PrivacyGdpr.getConsentListGdpr(gdprDto))

        if (AppEngine.instance().isIntranet) {
            controller.logger.verbose("Saving current consent on cache (consent level = ${gdprDto.consentLevel})")
        }

        controller.privacyService.postLoadConsent(
            ApplicationInfo.getInstance().appIdentifier, info, {
                controller.logger.verbose("Consent sent with success!")
                if (isUpdate == false) controller.listener?.onFlowFinished()
            }, {
                controller.logger.error("Error sending user consent to the server!")
                // Keeps the built payload so the failed send is not lost and can be retried.
                PrivacyCacheManager.saveResendConsent(info)
                if (isUpdate == false) controller.listener?.onFlowFinished()
            }
        )
    }
}
