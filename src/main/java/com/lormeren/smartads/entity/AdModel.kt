/*
 * Holds the config version, a QA flag and the property models for four ad types. print writes a
 * debug summary, with header, environment and version lines only when AppEngine reports an
 * intranet build, and passes the shared logger to each section's print. getGroupedNetworkTags
 * writes the matching ad type onto each section's global tags and then groups all tags by network.
 * Those writes change the tag objects held by the property models.
 */
package com.lormeren.smartads.entity

import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.log.Logger
import java.util.EnumMap

data class AdModel(
    val configVersion: Int = 0,
    private val intranetEnvironmentIsQA: Boolean = false,
    val standardProperties: StandardPropertiesModel,
    val interstitialProperties: InterstitialPropertiesModel,
    val rewardedProperties: RewardedPropertiesModel,
    val nativeAdProperties: NativeAdPropertiesModel
) {
    /**
     * One logger per instance, tagged SmartAds plus the class simple name, and reused by every
     * section's print.
     */
    private val logger = Logger.getLogger("SmartAds", javaClass.simpleName)

    fun print() {
        if (AppEngine.instance().isIntranet) {
            logger.debug("----------------------------------------------------------------")
            // %s becomes QA or PRODUCTION; this line is the only use of intranetEnvironmentIsQA.
            logger.debug("Environment: %s",
                if (intranetEnvironmentIsQA) {
                    "QA"
                } else {
                    "PRODUCTION"
                })
            logger.debug("Version: $configVersion")
        }

        standardProperties.print(logger)
        interstitialProperties.print(logger)
        rewardedProperties.print(logger)
        nativeAdProperties.print(logger)

        if (AppEngine.instance().isIntranet) {
            logger.debug("----------------------------------------------------------------")
        }
    }

    /**
     * Example: two standard tags and one rewarded tag on network N give a single key N mapped to
     * three tags, standard ones first.
     */
    fun getGroupedNetworkTags(): EnumMap<NetworkModel, ArrayList<NetworkConfigModel>> {
        val groupedTags =
            EnumMap<NetworkModel, ArrayList<NetworkConfigModel>>(NetworkModel::class.java)

        val allTags = arrayListOf<NetworkConfigModel>()

        val standardTags = standardProperties.globalTagList
        standardTags.forEach {
            it.adType = AdTypeModel.STANDARD
        }

        val interstitialTags = interstitialProperties.globalTagList
        interstitialTags.forEach {
            it.adType = AdTypeModel.INTERSTITIAL
        }

        val rewardedTags = rewardedProperties.globalTagList
        rewardedTags.forEach {
            it.adType = AdTypeModel.REWARDED
        }

        val nativeAdTags = nativeAdProperties.globalTagList
        nativeAdTags.forEach {
            it.adType = AdTypeModel.NATIVE_AD
        }

        allTags.addAll(standardTags)
        allTags.addAll(interstitialTags)
        allTags.addAll(rewardedTags)
        allTags.addAll(nativeAdTags)

        // Lists keep section order (standard, interstitial, rewarded, native), then list order;
        // networks without tags get no key.
        for (tag in allTags) {
            val tagsFromSameNetwork: ArrayList<NetworkConfigModel>? = groupedTags[tag.network]

            if (tagsFromSameNetwork != null) {
                tagsFromSameNetwork.add(tag)
            } else {
                // The first tag for a network creates that network's list.
                groupedTags[tag.network] = arrayListOf(tag)
            }
        }

        return groupedTags
    }
}
