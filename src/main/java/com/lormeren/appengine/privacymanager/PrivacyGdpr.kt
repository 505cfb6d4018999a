/*
 * Turns the Google User Messaging Platform consent flow and the IAB TCF values it stores in
 * default shared preferences into callbacks and consent lists for the app. Both public show
 * methods refresh consent info for the current activity, keep it in the shared consentInformation
 * field, then hand off to a private loader that reads that field, so the loaders only run after
 * the update succeeds. Each path ends with exactly one call to either onConsentInfo, after a shown
 * form is dismissed, or onOpenPrivacy, when no form is shown. isGDPR then condenses the stored
 * IABTCF strings into a GdprDto, which getConsentListGdpr expands into per-category network lists.
 */
package com.lormeren.appengine.privacymanager

import androidx.preference.PreferenceManager
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.privacymanager.jsonmodel.v3.ConsentListVO
import com.lormeren.appengine.privacymanager.jsonmodel.v3.IabVO
import com.lormeren.appengine.privacymanager.jsonmodel.v3.NetworkVO
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

object PrivacyGdpr{
    private val logger = Logger.getLogger("AppEngine [PRIVACY]", this.javaClass.simpleName)

    private var consentInformation: ConsentInformation? = null
    private var consentForm: ConsentForm? = null

    fun showConsentInfoUpdate(callback: IConsentInfo){
        if(AppEngine.instance().isIntranet) {
            logger.verbose("Init show form Google UMP")
        }

        val params  = ConsentRequestParameters
            .Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()


        // The field is replaced on every call, and loadForm reads this latest instance inside its
        // own callback.
        consentInformation = UserMessagingPlatform.getConsentInformation(AppEngine.instance().currentActivity)
        consentInformation?.requestConsentInfoUpdate(
            AppEngine.instance().currentActivity,
            params,
            {
                // Success here does not mean a form exists; without an available form, the caller
                // gets onOpenPrivacy.
                if (consentInformation != null && consentInformation!!.isConsentFormAvailable) {
                    loadForm(callback)
                }else{
                    logger.verbose("loadForm isConsentFormAvailable => " + consentInformation?.isConsentFormAvailable)
                    callback.onOpenPrivacy()
                }

            }) {  error ->
            if(AppEngine.instance().isIntranet) {
                logger.verbose("Form Google UMP error => " + error?.message)
            }
            callback.onOpenPrivacy()
        }
    }

    /**
     * Unlike showConsentInfoUpdate, this path shows the form whatever the current consent status,
     * so the user can revisit earlier choices.
     */
    fun showPrivacyCenter(callback: IConsentInfo){
        if(AppEngine.instance().isIntranet) {
            logger.verbose("Execute showPrivacyCenter")
        }

        val params  = ConsentRequestParameters
            .Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()

        consentInformation = UserMessagingPlatform.getConsentInformation(AppEngine.instance().currentActivity)
        consentInformation?.requestConsentInfoUpdate(
            AppEngine.instance().currentActivity,
            params,
            {
                if (consentInformation != null && consentInformation!!.isConsentFormAvailable) {
                    loadFormUpdate(callback)
                }else{
                    logger.verbose("loadForm isConsentFormAvailable => " + consentInformation?.isConsentFormAvailable)
                    callback.onOpenPrivacy()
                }

            }) {  error ->
            if(AppEngine.instance().isIntranet) {
                logger.verbose("loadForm error => " + error?.message)
            }
            callback.onOpenPrivacy()
        }
    }

    private fun loadFormUpdate(callback: IConsentInfo) {
        UserMessagingPlatform.loadConsentForm(AppEngine.instance().currentActivity,
            { consentForm ->
                this.consentForm = consentForm
                // The dismiss callback runs with or without an error, so onConsentInfo is reached
                // even when showing fails.
                this.consentForm!!.show(AppEngine.instance().currentActivity) { error ->
                    if(AppEngine.instance().isIntranet) {
                        logger.verbose("loadForm => " + error?.message)
                    }
                    callback.onConsentInfo()
                }

            }) {  error ->
            if(AppEngine.instance().isIntranet) {
                logger.verbose("loadForm error => " + error?.message)
            }
            callback.onOpenPrivacy()
        }
    }

    /**
     * Shows the loaded form only while consent status is REQUIRED or UNKNOWN; a status such as
     * OBTAINED or NOT_REQUIRED skips the form and reports onOpenPrivacy.
     */
    private fun loadForm(listener: IConsentInfo) {
        UserMessagingPlatform.loadConsentForm(
            AppEngine.instance().currentActivity,
            {consentForm: ConsentForm? ->
                if (consentInformation != null && consentInformation!!.consentStatus == ConsentInformation.ConsentStatus.REQUIRED
                    || consentInformation != null && consentInformation!!.consentStatus ==  ConsentInformation.ConsentStatus.UNKNOWN) {
                    // As in loadFormUpdate, dismissal with or without an error leads to
                    // onConsentInfo.
                    consentForm!!.show(AppEngine.instance().currentActivity) { error ->
                        if (AppEngine.instance().isIntranet) {
                            logger.verbose("form Google UMP => " + error?.message)
                        }
                        listener.onConsentInfo()
                    }
                } else {
                    if (AppEngine.instance().isIntranet) {
                        logger.verbose("Form Google UMP status  => " + consentInformation?.consentStatus)
                        consentInformation?.canRequestAds()
                    }
                    listener.onOpenPrivacy()
                }
            }) {  error ->
                if(AppEngine.instance().isIntranet) {
                    logger.verbose("Form Google UMP error => " + error?.message)
                }
                listener.onOpenPrivacy()
        }
    }

    /**
     * IABTCF_PurposeConsents => o toggle de acordo com a finalidade de processamento dos dados do usuário
     * IABTCF_VendorConsents => o toggle de acordo com os vendors (principais agentes de processamento influentes na coleta dos dados)
     */
    fun isGDPR(callback: IStatusGdpr){
        // The preference reads and the callback both run on the current activity's UI thread, so
        // onStatus arrives there too.
        AppEngine.instance().currentActivity.runOnUiThread {
            val prefs = PreferenceManager.getDefaultSharedPreferences(AppEngine.instance().currentActivity)
            val purposeConsents = prefs.getString("IABTCF_PurposeConsents", "")
            // This default differs from the purpose default: a missing vendor string reads as "0",
            // which makes vendors false.
            val vendorConsents = prefs.getString("IABTCF_VendorConsents", "0")
            val idGdpr = prefs.getString("IABTCF_TCString", "")

            // Only the first vendor position is checked, so "10" gives true and "01" gives false.
            val vendors = if (!vendorConsents.isNullOrEmpty()) {
                val firstChar = vendorConsents[0]
                firstChar == '1'
            } else {
                false
            }

            // The isStatus flag needs at least one consented purpose and a consented first vendor;
            // an empty purpose string gives false.
            val countPurposeOne = (purposeConsents?.contains("1") ?: false)
            var counterOne = 0
            var counterZero = 0

            if (purposeConsents != null) {
                // Every character other than '1' counts as zero, so any non-'1' character makes
                // the result partial.
                for (char in purposeConsents) {
                    if (char == '1') {
                        counterOne++
                    } else {
                        counterZero++
                    }
                }
            }


            // 1 = partially accepted, 2 = all accepted, 0 = none
            val viewAds = 0L
            // Examples: "1101" gives counterOne 3 and counterZero 1, so status 1; "111" gives 2;
            // "000" or an empty string gives 0.
            when {
                counterOne > 0 && counterZero > 0 -> GdprDto(countPurposeOne && vendors,idGdpr.toString(), 1L)
                counterOne > 0 && counterZero == 0 -> GdprDto(countPurposeOne && vendors,idGdpr.toString(), 2L)
                else -> GdprDto(countPurposeOne && vendors,idGdpr.toString(), viewAds)
            }.also { gdprDto ->
                callback.onStatus(gdprDto)
            }
        }
    }

    /**
     * Returns true when no TC string is stored, whether the key is missing or its value is empty.
     */
    fun isNotRegisterGdpr(): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(AppEngine.instance().currentActivity)
        val idGdpr = prefs.getString("IABTCF_TCString", "")

        return !(idGdpr != null && idGdpr.isNotEmpty())
    }

    /**
     * Builds four groups in a fixed order (monetization, analytics, push, Crashlytics), and every
     * network in every group takes the same gdprDto.isStatus value.
     */
    fun getConsentListGdpr(gdprDto: GdprDto): ArrayList<ConsentListVO> {
        val listConsentAdjustDisabling = arrayListOf<ConsentListVO>()
        val listAdvertisingNetwork = arrayListOf(
            NetworkVO("All", gdprDto.isStatus)
        )

        // Only the monetization group carries the stored TC string; the other groups get an IabVO
        // with an empty id.
        val iabAdvertising = IabVO(gdprDto.idGdpr.toString())
        val configConsentListVOAdvertising = ConsentListVO(
            "monetization",
            iabAdvertising,
            listAdvertisingNetwork
        )
        listConsentAdjustDisabling.add(configConsentListVOAdvertising)

        //COMMON USE
        val listCommonUse = arrayListOf(
            NetworkVO("Adjust", gdprDto.isStatus),
            NetworkVO("Crashlytics", gdprDto.isStatus),
            NetworkVO("Firebase", gdprDto.isStatus)
        )
        val iabCommonUse = IabVO("")
        val configConsentVOOCommonUse = ConsentListVO(
            "analytics",
            iabCommonUse,
            listCommonUse
        )
        listConsentAdjustDisabling.add(configConsentVOOCommonUse)

        //PUSH
        val listPush = arrayListOf(
            NetworkVO("OneSignal", gdprDto.isStatus),
            NetworkVO("Pushwoosh", gdprDto.isStatus)
        )
        val iabAdvertisingPush = IabVO("")
        val configConsentVOOPush = ConsentListVO(
            "push",
            iabAdvertisingPush,
            listPush
        )
        listConsentAdjustDisabling.add(configConsentVOOPush)

        //CRASHLYTICS
        val listCrashlytics = arrayListOf(
            NetworkVO("Crashlytics", gdprDto.isStatus)
        )
        val iabCrashlytics = IabVO("")
        val configConsentVOOCrashlytics = ConsentListVO(
            "Crashlytics",
            iabCrashlytics,
            listCrashlytics
        )
        listConsentAdjustDisabling.add(configConsentVOOCrashlytics)

        return listConsentAdjustDisabling
    }
}
