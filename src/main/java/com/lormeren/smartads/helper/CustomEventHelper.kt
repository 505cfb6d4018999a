/*
 * Builds flat string-keyed maps of ad analytics fields for impression, click, timeout,
 * missed-impression, rewarded, native and revenue events. Every builder function except the
 * revenue one starts a ParamMapBuilder, which seeds the map with ad format, device type, config
 * version and library version. It then chains steps that each write keys into the same shared
 * `info` HashMap and returns that map. Because each step writes into one map, a later write to the
 * same key replaces an earlier one. Missing metrics mostly become 0 or an empty string, and a few
 * keys are left out.
 */
package com.lormeren.smartads.helper

import android.graphics.RectF

import com.lormeren.appengine.privacymanager.PrivacyManager
import com.lormeren.smartads.adloader.interceptor.impl.AdLoaderMetricsBuffer
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.common.toInt
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.RewardedTypeModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.StandardNetworkAd

import java.math.BigDecimal
import java.util.Date

object CustomEventHelper {

    //region Common Metrics build param map

    fun buildImpressionParamMap(
        adType: AdTypeModel,
        placement: String,
        ad: NetworkAd,
        adLoaderMetrics: AdLoaderMetricsBuffer?,
        revenueUsd: String? = "0",
        networkName: String? = ""
    ): Map<String, Any?> {
        // Revenue strings get commas turned into dots, so "0,15" becomes "0.15". A null revenue or
        // network name becomes the text "null" through toString(). The ad_size key is added only
        // when the format is standard.
        return ParamMapBuilder(adType.eventValue)
            .placement(placement)
            .adCacheInfo(adLoaderMetrics)
            .timeToShowParam(adLoaderMetrics)
            .adLoaderMetrics(adLoaderMetrics)
            .adInfo(ad)
            .adSize(ad)
            .privacy(ad)
            .adRevenueUsd(revenueUsd.toString().replace(",",  "."))
            .adnNetworkName(networkName.toString())
            .info
    }

    /**
     * Carries no loader metrics, cache flag, privacy or revenue fields, only identity, network
     * name and size.
     */
    fun buildClickParamMap(adType: AdTypeModel, placement: String, ad: NetworkAd, networkName: String? = ""): Map<String, Any?> {
        return ParamMapBuilder(adType.eventValue)
            .placement(placement)
            .adInfo(ad)
            .adnNetworkName(networkName.toString())
            .adSize(ad)
            .info
    }

    fun buildTimeoutParamMap(
        ad: NetworkAd,
        adType: AdTypeModel,
        connectionStatus: ConnectionHelper.ConnectionStatus,
        timeoutLimit: Int
    ): Map<String, Any?> {
        // Has no placement key; the timeout limit is stored as given under timeout_param.
        return ParamMapBuilder(adType.eventValue)
            .adInfo(ad)
            .connectionStatus(connectionStatus)
            .timeoutParam(timeoutLimit)
            .info
    }

    fun buildImpressionMissParamMap(
        ad: NetworkAd? = null,
        adType: AdTypeModel,
        placement: String,
        connectionStatus: ConnectionHelper.ConnectionStatus,
        adLoaderMetrics: AdLoaderMetricsBuffer?,
        reasonToMiss: String? = null
    ): Map<String, Any?> {
        // missInfo runs after adLoaderMetrics, so its waterfall and cache keys sit beside the loop
        // and request counts.
        val builder = ParamMapBuilder(adType.eventValue)
            .placement(placement)
            .connectionStatus(connectionStatus)
            .adLoaderMetrics(adLoaderMetrics)
            .missInfo(reasonToMiss, adLoaderMetrics)

        // Without an ad the map has no ad_network, ad_unit or ad_waterfall_level keys.
        ad?.let {
            builder.adInfo(it)
        }

        return builder.info
    }

    fun buildRewardedParamNotRevenueUsdUsdMap(
        placement: String? = "",
        ad: NetworkAd,
        clickSource: String? = "",
        impressionCount: Int? = 0,
        networkName: String? = ""
    ): Map<String, Any?> {
        // The format string comes from the ad's rewarded type, not from an AdTypeModel.
        val builder = ParamMapBuilder(getRewardedAdFormatStr(ad.rewardedType))
            .placement(placement.toString())
            .adInfo(ad)
            .clickSource(clickSource)
            .adnNetworkName(networkName.toString())
        // An explicit null impressionCount throws NullPointerException here; only the default 0 is
        // safe.
        return builder.impressionCount(impressionCount!!).info
    }

    fun buildRewardedParamMap(
        placement: String,
        ad: NetworkAd,
        clickSource: String?,
        impressionCount: Int,
        revenueUsd: String? = "0"
    ): Map<String, Any?> {
        // Has no network name key, unlike the other rewarded builders.
        return ParamMapBuilder(getRewardedAdFormatStr(ad.rewardedType))
            .placement(placement)
            .adInfo(ad)
            .clickSource(clickSource)
            .adRevenueUsd(revenueUsd.toString().replace(",",  "."))
            .impressionCount(impressionCount)
            .info
    }

    fun buildRewardedParamMapNetWorkName(
        placement: String? = "",
        ad: NetworkAd,
        clickSource: String? = "",
        impressionCount: Int? = 0,
        revenueUsd: String? = "0",
        networkName: String? = ""
    ): Map<String, Any?> {
        val builder = ParamMapBuilder(getRewardedAdFormatStr(ad.rewardedType))
            .placement(placement.toString())
            .adInfo(ad)
            .clickSource(clickSource)
            .adRevenueUsd(revenueUsd.toString().replace(",",  "."))
            .adnNetworkName(networkName.toString())
        // Same null rule for impressionCount as the builder above; revenue gets the same
        // comma-to-dot change.
        return builder.impressionCount(impressionCount!!).info
    }

    fun buildRewardedImpressionParamMap(
        placement: String? = "",
        ad: NetworkAd,
        clickSource: String? = "",
        impressionCount: Int? = 0,
        adLoaderMetrics: AdLoaderMetricsBuffer,
        networkName: String
    ): Map<String, Any?> {
        // Cache flag and time to show both read the same buffer. A null loaderStartTime leaves
        // time_to_show as an empty string.
        val builder = ParamMapBuilder(getRewardedAdFormatStr(ad.rewardedType))
            .placement(placement.toString())
            .adLoaderMetrics(adLoaderMetrics)
            .adInfo(ad)
            .timeToShowParam(adLoaderMetrics)
            .adCacheInfo(adLoaderMetrics)
            .clickSource(clickSource)
            .privacy(ad)
        return builder.impressionCount(impressionCount!!).adnNetworkName(networkName).info
    }

    fun buildNativeImpressionParamMap(
        adTypeFormat: String,
        placement: String,
        ad: NetworkAd,
        clickSource: String?,
        connectionStatus: ConnectionHelper.ConnectionStatus,
        adLoaderMetrics: AdLoaderMetricsBuffer
    ): Map<String, Any?> {
        // Records connection status but no impression count, revenue or network name.
        return ParamMapBuilder(adTypeFormat)
            .placement(placement)
            .adLoaderMetrics(adLoaderMetrics)
            .adInfo(ad)
            .timeToShowParam(adLoaderMetrics)
            .adCacheInfo(adLoaderMetrics)
            .clickSource(clickSource)
            .connectionStatus(connectionStatus)
            .privacy(ad)
            .info
    }


    fun buildNativeAdImpressionParamMap(
        adTypeFormat: String,
        placement: String,
        ad: NetworkAd,
        clickSource: String?,
        impressionCount: Int,
        adLoaderMetrics: AdLoaderMetricsBuffer,
        revenueUsd: String? = "0",
        networkName: String
    ): Map<String, Any?> {
        // Native form of the full rewarded impression map, with the format string passed in by the
        // caller.
        return ParamMapBuilder(adTypeFormat)
            .placement(placement)
            .adLoaderMetrics(adLoaderMetrics)
            .adInfo(ad)
            .timeToShowParam(adLoaderMetrics)
            .adCacheInfo(adLoaderMetrics)
            .clickSource(clickSource)
            .privacy(ad)
            .impressionCount(impressionCount)
            .adRevenueUsd(revenueUsd.toString().replace(",",  "."))
            .adnNetworkName(networkName)
            .info
    }

    /**
     * Width and height are cut to whole numbers, so 320.7 by 50.2 gives "{320,50}". If an
     * exception occurs, "{-1,-1}" is returned instead.
     */
    private fun getFormattedSize(size: RectF): String {
        return try {
            "{${size.width().toInt()},${size.height().toInt()}}"
        } catch (e: Exception) {
            "{-1,-1}"
        }
    }

    private fun getRewardedAdFormatStr(rewardedType: RewardedTypeModel): String {
        // Any rewarded type not listed here is reported as "unknown".
        return when (rewardedType) {
            RewardedTypeModel.REWARDED_VIDEO -> "rewarded_video"
            RewardedTypeModel.REWARDED_INTERSTITIAL -> "rewarded_interstitial"
            RewardedTypeModel.INTERSTITIAL_ADAPTED_FOR_REWARDED -> "interstitial_adapted_for_rewarded"
            else -> "unknown"
        }
    }

    //endregion

    // "major.minor.patch" becomes a number with each part padded to three digits
    val version: String
        get() {
            // The part after "-" is dropped and the rest is split on dots. For example, "7.5.5"
            // pads to "007005005", then the Int parse gives "7005005". If the split doesn't give
            // three parts, the full string is returned. The value is worked out again on each
            // access.
            val ver = "7.5.5-3".split("-")[0].split(".")
            return if (ver.size != 3) {
                "7.5.5-3"
            } else {
                "${ver[0].padStart(3, '0')}${ver[1].padStart(3, '0')}${ver[2].padStart(3, '0')}".toInt().toString()
            }
        }

    /**
     * [buildTrackerRevenueParamMap]
     *
     * @param revenue The revenue, stored as a decimal.
     * @param placement The ad placement.
     * @param networkName The name of the network.
     * @param adUnitId The ad unit id.
     *
     * */
    fun buildTrackerRevenueParamMap(
        revenue: Double? = 0.0,
        placement: String? = "",
        networkName: String? = "",
        adUnitId: String? = ""
    ): Map<String, Any?> =
        HashMap<String, Any?>()
            .apply {
                // Going through toString gives the Double's short decimal form, so 0.1 becomes
                // exactly 0.1 and not its binary expansion. A null revenue stays null. This map
                // has none of the builder's base keys.
                this["revenue"] = revenue?.let { BigDecimal(it.toString()) }
                this["networkName"] = networkName
                this["adUnitId"] = adUnitId
                this["placement"] = placement
            }

    /**
     * The default arguments read AdTypeManager.instance at construction. Missing instance or
     * attributes give a config version of 0. Every public step returns this same builder, so calls
     * chain.
     */
    class ParamMapBuilder(
        adTypeFormat: String,
        deviceType : String = ScreenMetrics.deviceType(AdTypeManager.instance?.activity),
        configVersion : Int = AdTypeManager.instance?.globalAttributesModel?.configVersion ?: 0
    ) {
        /**
         * Base keys present in every builder-made map. The caller receives `info` itself, not a
         * copy.
         */
        val info = HashMap<String, Any?>().apply {
            put("ad_format", adTypeFormat)
            put("device_type", deviceType)
            put("smartads_config_version", configVersion)
            put("smartads_version", version)
        }

        fun adInfo(ad: NetworkAd) = apply {
            info["ad_network"] = ad.definedNetwork
            info["ad_unit"] = ad.definedTag
            // When the requested network differs from the defined one, the requested network and
            // tag replace the defined values. For example, defined "A" with requested "B" reports
            // "B" and the requested tag.
            if (ad.definedNetwork != ad.requestedNetwork) {
                info["ad_network"] = ad.requestedNetwork
                info["ad_unit"] = ad.requestedTag
            }
            waterfalLevelParam("ad_waterfall_level", ad.level)
        }

        fun adCacheInfo(
            adLoaderMetrics: AdLoaderMetricsBuffer?
        ) = apply {
            // Reports 0 when the buffer or its cache flag is null.
            info["iscached"] = adLoaderMetrics?.adIsCached?.toInt() ?: 0
        }

        fun adSize(ad: NetworkAd) = apply {
            // Only the standard format gets a size. Here the ad must be a StandardNetworkAd, or
            // the cast throws ClassCastException.
            if (info["ad_format"] == AdTypeModel.STANDARD.eventValue) {
                info["ad_size"] = CustomEventHelper.getFormattedSize((ad as StandardNetworkAd).size)
            }
        }

        fun privacy(ad: NetworkAd) = apply {
            val config = PrivacyManager.currentConfig
            // The check ignores case, so "GDPR" matches. A null config makes the comparison false
            // and falls into the not-required branch.
            if (config?.regulationType.equals("gdpr", true)) {
                info["privacy_sdk_mode"] = "on"
                info["privacy_regulation"] = "gdpr"
            } else {
                info["privacy_sdk_mode"] = "not_needed"
                info["privacy_regulation"] = "not_required"
            }
        }

        fun missInfo(
            reasonToMiss: String? = null,
            adLoaderMetrics: AdLoaderMetricsBuffer?
        ) = apply {
            val loop = adLoaderMetrics?.loopCount
            // A null reason becomes "no_fill_full_waterfall".
            info["reason_to_miss"] = this.buildReasonToMiss(reasonToMiss, loop)
            // Whole seconds since the loader started, or an empty string when the buffer or its
            // start time is missing.
            adLoaderMetrics?.loaderStartTime?.run { info["time_to_miss"] = timeDiff(this) } ?: run { info["time_to_miss"] = ""}
            // The iscached key is written only when an explicit miss reason was given.
            reasonToMiss?.apply {
                adCacheInfo(adLoaderMetrics)
            }
            // A null request level or a level of -1 adds no loading-level key.
            waterfallLoadingLevel(adLoaderMetrics?.requestAdLevel)
        }

        fun placement(placement: String) = apply { info["ad_placement"] = placement }

        fun clickSource(clickSource: String?) = apply { info["ad_click_source"] = clickSource }

        fun impressionCount(impressionCount: Int) = apply { info["ad_impression_count"] = impressionCount }

        fun connectionStatus(connectionStatus: ConnectionHelper.ConnectionStatus) =
            apply { info["connection_status"] = connectionStatus.logValue }

        fun adLoaderMetrics(buffer: AdLoaderMetricsBuffer?) = apply {
            info["loop_count"] = buffer?.loopCount ?: 0
            info["waterfall_size"] = buffer?.loaderSize ?: 0

            // A null buffer makes this test true, so 0 is written. Only an explicit -1 leaves the
            // key out.
            if (buffer?.requestCountLastMatch != -1) {
                info["request_count_last_match"] = buffer?.requestCountLastMatch ?: 0
            }

            // Counts default to 0 when the buffer is null, so these keys are present even with no
            // metrics.
            info["request_count"] = buffer?.requestCount ?: 0

            firstMatchParams(buffer)
        }

        private fun firstMatchParams(buffer: AdLoaderMetricsBuffer?) = apply {
            // The first-match counts follow the same -1 rule as the last-match count above. The
            // unit and network keys appear only when non-null.
            if (buffer?.loopCountFirstMatch != -1) {
                info["loop_count_first_match"] = buffer?.loopCountFirstMatch ?: 0
            }

            if (buffer?.requestCountFirstMatch != -1) {
                info["request_count_first_match"] = buffer?.requestCountFirstMatch ?: 0
            }

            buffer?.adUnitFirstMatch?.apply {
                info["ad_unit_first_match"] = this
            }

            buffer?.adNetworkFirstMatch?.apply {
                info["ad_network_first_match"] = this
            }
        }

        /**
         * Null levels write nothing. Any other value goes to the one-based writer below.
         */
        private fun waterfallLoadingLevel(waterfallLevel: Int? = 0) = waterfallLevel?.let {
            waterfalLevelParam("ad_waterfall_loading_level", it)
        }

        // Levels are stored one-based; -1 means no level and is skipped
        private fun waterfalLevelParam(paramName: String, waterfallLevel: Int) = apply {
            if (waterfallLevel != -1) {
                // Level 0 is written as 1, and level 2 as 3.
                info[paramName] = waterfallLevel + 1
            }
        }

        fun timeoutParam(timeoutParam: Int) = apply { info["timeout_param"] = timeoutParam }

        fun timeToShowParam(buffer: AdLoaderMetricsBuffer?) = apply {
            // The value is a number of seconds when timing is known and an empty string otherwise,
            // so readers must handle both types.
            buffer?.loaderStartTime?.run { info["time_to_show"] = timeDiff(this) } ?: run { info["time_to_show"] = ""}
        }

        // Elapsed whole seconds since the given time
        private fun timeDiff(initialTime: Date) = (Date().time - initialTime.time) / 1000

        fun adRevenueUsd(value: String) =
            apply { info["ad_revenue_usd"] = value }

        fun adnNetworkName(value: String) =
            apply { info["network_name"] = value }

        /**
         * Only the reason decides the result; the loop count argument doesn't affect it.
         */
        private fun buildReasonToMiss(reasonToMiss: String? = null, loopCount: Int? = 0) = when {
            reasonToMiss != null -> reasonToMiss
            else -> "no_fill_full_waterfall"
        }
    }
}
