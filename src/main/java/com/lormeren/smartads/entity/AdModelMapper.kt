/*
 * Turns parsed ad configuration into the AdModel the ad loader uses, with one properties model per
 * format: standard, interstitial (built from the fullscreen section), rewarded and native. Every
 * format takes the same path. Its global tags are filtered down to APPLOVIN, request counter
 * limits are read from each tag's query string into a per-network map, and the same tags are then
 * copied with those parameters cut off. Active placements become a map keyed by name, and
 * attribute lists are typed by their validator. Interstitial and native also get satisfaction
 * policies built from waterfall attributes. Failed lookups fall back to each known attribute's
 * default.
 */
package com.lormeren.smartads.entity

import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.adloader.policy.BestAdPolicy
import com.lormeren.smartads.adloader.policy.NetworkProviderPolicy
import com.lormeren.smartads.adloader.policy.SatisfactionPolicy
import com.lormeren.smartads.adloader.policy.SatisfactoryLevelPolicy
import com.lormeren.smartads.configrepository.jsonModel.Attribute
import com.lormeren.smartads.configrepository.jsonModel.ConfigData
import com.lormeren.smartads.configrepository.jsonModel.Fullscreen
import com.lormeren.smartads.configrepository.jsonModel.GlobalTag
import com.lormeren.smartads.configrepository.jsonModel.NativeAds
import com.lormeren.smartads.configrepository.jsonModel.Placement
import com.lormeren.smartads.configrepository.jsonModel.RewardedVideo
import com.lormeren.smartads.configrepository.jsonModel.Standard
import com.lormeren.smartads.configrepository.jsonModel.ValidatorType
import com.lormeren.smartads.configrepository.jsonModel.ValidatorType.BOOLEAN_VALUE
import com.lormeren.smartads.configrepository.jsonModel.ValidatorType.NUMERIC
import com.lormeren.smartads.configrepository.jsonModel.ValidatorType.TEXT
import com.lormeren.smartads.entity.AttributeModel.KnownAttributes
import com.lormeren.smartads.entity.NetworkModel.APPLOVIN
import com.lormeren.smartads.helper.URLHelper

object AdModelMapper {
    /**
     * Every message through this logger is guarded by AppEngine's isIntranet flag, so failures are
     * silent outside intranet builds.
     */
    private val logger = Logger.getLogger("SmartAds", AdModelMapper::class.java.simpleName)

    /**
     * Each of the four sections is mapped on its own, and none of them depends on the others'
     * results.
     */
    fun fromConfigDataToAdModel(configData: ConfigData): AdModel {
        val standardPropertiesModel: StandardPropertiesModel = fromStandardToAdModelProperties(configData.standard)
        val interstitialPropertiesModel = fromFullscreenToAdModelProperties(configData.fullscreen)
        val rewardedPropertiesModel = fromRewardedVideoToAdModelProperties(configData.rewardedVideo)
        val nativeAdPropertiesModel = fromNativeAdToAdModelProperties(configData.nativeAds)

        // The comparison is exact and case-sensitive, so "qa" or " QA" gives false.
        return AdModel(
                configVersion = configData.configurationVersion,
                intranetEnvironmentIsQA = configData.environment == "QA",
                standardProperties = standardPropertiesModel,
                interstitialProperties = interstitialPropertiesModel,
                rewardedProperties = rewardedPropertiesModel,
                nativeAdProperties = nativeAdPropertiesModel
        )
    }

    /**
     * The standard format builds no satisfaction policies, unlike the interstitial and native
     * formats.
     */
    private fun fromStandardToAdModelProperties(standard: Standard): StandardPropertiesModel {
        // A missing global tag list becomes an empty list, so both derived tag structures below
        // come out empty rather than null.
        val originalGlobalTagList = if (standard.globalTagList != null) fromGlobalTagToNetworkConfigDataList(standard.globalTagList) else ArrayList()
        val placementDefinitions = fromPlacementsToDefinitionsMap(standard.placements)
        val waterfallName = standard.waterfall.name
        // With no waterfall name, the waterfall attributes are ignored and the model carries a
        // null waterfall.
        val waterfallModel = if (waterfallName == null) null else WaterfallModel(waterfallName, toAttributeModelList(standard.waterfall.attributes))
        val adType = AdTypeModel.STANDARD
        // Both calls must receive the original tags. removeExtraConfig strips the maxRequests and
        // cooldown parameters, so a counter map built from its output would always be empty.
        val globalTagsWithoutExtraConfig = removeExtraConfig(originalGlobalTagList)
        val networkRequestCounterConfigMap = buildNetworkRequestCounterConfigMap(originalGlobalTagList)
        val attributeModelList = toAttributeModelList(standard.attributes)

        return StandardPropertiesModel(
                adType = adType,
                globalTagList = globalTagsWithoutExtraConfig,
                placementsDefinitionsMap = placementDefinitions,
                attributes = attributeModelList,
                networkRequestCounterConfigs = networkRequestCounterConfigMap,
                waterfallModel = waterfallModel
        )
    }

    /**
     * The fullscreen section of the configuration becomes the interstitial properties.
     */
    private fun fromFullscreenToAdModelProperties(fullscreen: Fullscreen): InterstitialPropertiesModel {
        val originalGlobalTagList = if (fullscreen.globalTagList != null) fromGlobalTagToNetworkConfigDataList(fullscreen.globalTagList) else ArrayList()
        val placementDefinitions = fromPlacementsToDefinitionsMap(fullscreen.placements)
        val waterfallName = fullscreen.waterfall.name
        val waterfallModel = if (waterfallName == null) null else WaterfallModel(waterfallName, toAttributeModelList(fullscreen.waterfall.attributes))
        // Mandatory networks and the satisfactory level come from the waterfall's attributes, not
        // the section's own attributes. When either is absent or has the wrong validator type, the
        // KnownAttributes default is used.
        val mandatoryNetworks = getStringAttribute(fullscreen.waterfall.attributes, KnownAttributes.MUST_SHOW_ADNETWORKS)
        val minimumAdLevel = getIntAttribute(fullscreen.waterfall.attributes, KnownAttributes.SATISFACTORY_LEVEL)

        val adType = AdTypeModel.INTERSTITIAL
        val globalTagsWithoutExtraConfig = removeExtraConfig(originalGlobalTagList)
        val networkRequestCounterConfigMap = buildNetworkRequestCounterConfigMap(originalGlobalTagList)
        // The policy list always starts with the level policy, and a network provider policy is
        // added only when mandatory networks are listed.
        val buildFullscreenPolicies = buildFullscreenPolicies(minimumAdLevel, mandatoryNetworks)
        val attributeModelList = toAttributeModelList(fullscreen.attributes)

        return InterstitialPropertiesModel(
                adType = adType,
                globalTagList = globalTagsWithoutExtraConfig,
                placementsDefinitionsMap = placementDefinitions,
                networkRequestCounterConfigs = networkRequestCounterConfigMap,
                satisfactionPolicies = buildFullscreenPolicies,
                attributes = attributeModelList,
                waterfallModel = waterfallModel
        )
    }

    /**
     * Rewarded video gets no satisfaction policies. Otherwise it is mapped the same way as the
     * standard format.
     */
    private fun fromRewardedVideoToAdModelProperties(rewardedVideo: RewardedVideo): RewardedPropertiesModel {
        val originalGlobalTagList = if (rewardedVideo.globalTagList != null) fromGlobalTagToNetworkConfigDataList(rewardedVideo.globalTagList) else ArrayList()
        val placementDefinitions = fromPlacementsToDefinitionsMap(rewardedVideo.placements)
        val waterfallName = rewardedVideo.waterfall.name
        val waterfallModel = if (waterfallName == null) null else WaterfallModel(waterfallName, toAttributeModelList(rewardedVideo.waterfall.attributes))

        val adType = AdTypeModel.REWARDED
        val globalTagsWithoutExtraConfig = removeExtraConfig(originalGlobalTagList)
        val networkRequestCounterConfigMap = buildNetworkRequestCounterConfigMap(originalGlobalTagList)
        val attributeModelList = toAttributeModelList(rewardedVideo.attributes)

        return RewardedPropertiesModel(
                adType = adType,
                globalTagList = globalTagsWithoutExtraConfig,
                placementsDefinitionsMap = placementDefinitions,
                networkRequestCounterConfigs = networkRequestCounterConfigMap,
                attributes = attributeModelList,
                waterfallModel = waterfallModel
        )
    }

    /**
     * Native ads use the same waterfall-derived policies as the interstitial format, through the
     * same builder.
     */
    private fun fromNativeAdToAdModelProperties(nativeAds: NativeAds): NativeAdPropertiesModel {
        val originalGlobalTagList = if (nativeAds.globalTagList != null) fromGlobalTagToNetworkConfigDataList(nativeAds.globalTagList) else ArrayList()
        val placementDefinitions = fromPlacementsToDefinitionsMap(nativeAds.placements)
        val waterfallName = nativeAds.waterfall.name
        val waterfallModel = if (waterfallName == null) null else WaterfallModel(waterfallName, toAttributeModelList(nativeAds.waterfall.attributes))
        val mandatoryNetworks = getStringAttribute(nativeAds.waterfall.attributes, KnownAttributes.MUST_SHOW_ADNETWORKS)
        val minimumAdLevel = getIntAttribute(nativeAds.waterfall.attributes, KnownAttributes.SATISFACTORY_LEVEL)

        val adType = AdTypeModel.NATIVE_AD
        val globalTagsWithoutExtraConfig = removeExtraConfig(originalGlobalTagList)
        val networkRequestCounterConfigMap = buildNetworkRequestCounterConfigMap(originalGlobalTagList)
        val buildFullscreenPolicies = buildFullscreenPolicies(minimumAdLevel, mandatoryNetworks)
        val attributeModelList = toAttributeModelList(nativeAds.attributes)

        return NativeAdPropertiesModel(
                adType = adType,
                globalTagList = globalTagsWithoutExtraConfig,
                placementsDefinitionsMap = placementDefinitions,
                networkRequestCounterConfigs = networkRequestCounterConfigMap,
                satisfactionPolicies = buildFullscreenPolicies,
                attributes = attributeModelList,
                waterfallModel = waterfallModel
        )
    }

    /**
     * Inactive placements are left out. When two active placements share a name, the later one in
     * the list replaces the earlier.
     */
    private fun fromPlacementsToDefinitionsMap(placements: List<Placement>): HashMap<String, PlacementDefinitionModel> {
        val mutPlacements = HashMap<String, PlacementDefinitionModel>()

        placements.forEach {
            if (it.active) {
                mutPlacements[it.name] = fromPlacementToPlacementDefinition(it)
            }
        }

        return mutPlacements
    }

    /**
     * Because inactive placements are filtered out first, isActive is always true here. A missing
     * or non-numeric probability attribute gives the PROBABILITY default.
     */
    private fun fromPlacementToPlacementDefinition(placement: Placement): PlacementDefinitionModel {
        val probability = getIntAttribute(placement.attributes, KnownAttributes.PROBABILITY)

        return PlacementDefinitionModel(
                isActive = placement.active,
                placement = placement.name,
                displayProbability = probability,
                tagsList = placement.tagsList
        )
    }

    private fun fromGlobalTagToNetworkConfigDataList(globalTags: List<GlobalTag>): ArrayList<NetworkConfigModel> {
        val globalTagsModel = ArrayList<NetworkConfigModel>()

        globalTags.forEach {
            // Only tags whose network matches APPLOVIN's JSON name, ignoring case, are kept; every
            // other network in the global tag list is dropped here. Every kept tag maps to
            // APPLOVIN, whatever the spelling of its network name.
            if (it.network.equals(APPLOVIN.jsonName, ignoreCase = true)) {
                // The bannerType text from the tag is turned into the rewarded type through
                // withTypeNameOrNull.
                globalTagsModel.add(NetworkConfigModel(APPLOVIN, it.value, RewardedTypeModel.withTypeNameOrNull(it.bannerType)))
            }
        }

        return globalTagsModel
    }

    /**
     * The map is keyed by network. Since every kept tag maps to APPLOVIN, when several tags carry
     * counter settings the last one wins.
     */
    private fun buildNetworkRequestCounterConfigMap(globalTagList: List<NetworkConfigModel>?): Map<NetworkModel, RequestCounterModel> {
        val requestCounterConfig = HashMap<NetworkModel, RequestCounterModel>()

        globalTagList?.forEach {
            val requestCounterModel = extractNetworkRequestCounterConfig(it.value)
            if (requestCounterModel != null) {
                requestCounterConfig[it.network] = requestCounterModel
            }
        }

        return requestCounterConfig
    }

    /**
     * Returns null unless the tag decodes with both counter parameters present and parseable as
     * integers.
     */
    private fun extractNetworkRequestCounterConfig(tag: String): RequestCounterModel? {
        var requestCounterVO: RequestCounterModel? = null

        try {
            val querySnap = URLHelper.decodeQueryString(tag)

            // Both keys are required. A tag with maxRequests but no cooldown yields no counter at
            // all. For example, a decoded query with maxRequests=3 and cooldown=60 gives a model
            // with 3 requests and a 60-second cooldown.
            if (querySnap.get("maxRequests") != null && querySnap.get("cooldown") != null) {
                val requestCounterModel = RequestCounterModel()
                requestCounterModel.maxRequests = Integer.parseInt(querySnap.get("maxRequests")!!)
                requestCounterModel.cooldownInSec = Integer.parseInt(querySnap.get("cooldown")!!)
                requestCounterVO = requestCounterModel
            }
        } catch (e: Exception) {
            // A decode error or a NumberFormatException from a value such as "3x" lands here and
            // leaves the result null, so that network simply has no request limit.
            if (AppEngine.instance().isIntranet) logger.error(e.toString())
        }

        return requestCounterVO
    }

    /**
     * A satisfactory level of 0 selects BestAdPolicy. Any other value, including a negative one,
     * becomes a SatisfactoryLevelPolicy with that level.
     */
    private fun buildFullscreenPolicies(satisfactoryLevel: Int, mandatoryNetworkProviders: String): List<SatisfactionPolicy> {
        val fullscreenPolicies = ArrayList<SatisfactionPolicy>()

        val minimumLevelPolicy: SatisfactionPolicy = if (satisfactoryLevel == 0) BestAdPolicy() else SatisfactoryLevelPolicy(satisfactoryLevel)
        fullscreenPolicies.add(minimumLevelPolicy)

        retrieveInterstitialMandatoryDisplayByNetwork(mandatoryNetworkProviders)?.let { fullscreenPolicies.add(it) }

        return fullscreenPolicies
    }

    private fun retrieveInterstitialMandatoryDisplayByNetwork(mandatoryExhibitionNetworksString: String): SatisfactionPolicy? {
        val separator = ","
        // Segments are not trimmed, so "a, b" passes " b" with its leading space, and "a,,b"
        // passes an empty segment to NetworkModel.withName.
        val networksSplit = mandatoryExhibitionNetworksString.split(separator)

        // An empty string yields no policy. Any non-empty string yields one policy holding one
        // network per comma-separated segment.
        if (mandatoryExhibitionNetworksString.isNotEmpty() && networksSplit.isNotEmpty()) {
            val networks = ArrayList<NetworkModel>()

            networksSplit.forEach {
                networks.add(NetworkModel.withName(it))
            }

            return NetworkProviderPolicy(networks)
        } else {
            return null
        }
    }

    /**
     * The value is converted by its declared validator type. Validator types other than these
     * three add no entry.
     */
    private fun toAttributeModelList(attributes: List<Attribute>): ArrayList<AttributeModel<*>> {
        val attrModelList = ArrayList<AttributeModel<*>>()

        attributes.forEach {
            when (it.validatorType) {
                TEXT -> attrModelList.add(AttributeModel(it.name, it.value))
                // A non-numeric value is kept as an attribute whose value is null; it is not
                // dropped.
                NUMERIC -> attrModelList.add(AttributeModel(it.name, it.value.toIntOrNull()))
                // A boolean is true only for an empty value or exactly "1". Values such as "true"
                // or "0" give false.
                BOOLEAN_VALUE -> attrModelList.add(AttributeModel(it.name, it.value.isEmpty() || it.value == "1"))
            }
        }

        return attrModelList
    }

    /**
     * Falls back to the default when the attribute is missing or not typed NUMERIC. It also falls
     * back when the text fails toInt, for example "ten", which throws and is caught below.
     */
    private fun getIntAttribute(attributes: List<Attribute>, attribute: KnownAttributes): Int {
        return try {
            getOptionalStringAttribute(attributes, attribute, NUMERIC)?.toInt() ?: attribute.defaultValue as Int
        } catch (e: Exception) {
            if (AppEngine.instance().isIntranet) logger.warn("Returning default value for attribute \"${attribute.paramName}\". Error message -> ${e.message}")
            attribute.defaultValue as Int
        }
    }

    /**
     * Falls back to the default when the attribute is missing or not typed TEXT.
     */
    private fun getStringAttribute(attributes: List<Attribute>, attribute: KnownAttributes): String {
        return try {
            getOptionalStringAttribute(attributes, attribute, TEXT) ?: attribute.defaultValue as String
        } catch (e: Exception) {
            if (AppEngine.instance().isIntranet) logger.warn("Returning default value for attribute \"${attribute.paramName}\". Error message -> ${e.message}")
            attribute.defaultValue as String
        }
    }

    private fun getOptionalStringAttribute(attributes: List<Attribute>, attribute: KnownAttributes, validatorType: ValidatorType): String? {
        try {
            // first throws NoSuchElementException when no attribute has this name; the catch turns
            // that into a null result. With duplicate names, the first match is used.
            val orNullAttribute = attributes.first { it.name == attribute.paramName }

            // A name match with a different validator type returns null without any log message.
            if (validatorType == orNullAttribute.validatorType) {
                return orNullAttribute.value
            }
        } catch (e: Exception) {
            if (AppEngine.instance().isIntranet) logger.warn(e.message)
        }

        return null
    }

    /**
     * New NetworkConfigModel instances are built, so the input list and its items are left
     * unchanged. The network and rewarded type are carried over.
     */
    private fun removeExtraConfig(networkConfigList: List<NetworkConfigModel>?): List<NetworkConfigModel> {
        val networkModelsWithoutExtra = ArrayList<NetworkConfigModel>()

        networkConfigList?.forEach {
            networkModelsWithoutExtra.add(NetworkConfigModel(it.network, removeNetworkRequestCounterConfig(it.value), it.rewardedType))
        }

        return networkModelsWithoutExtra
    }

    // Keeps only the part of the tag before the "&maxRequests" request counter parameters.
    private fun removeNetworkRequestCounterConfig(tag: String): String {
        var newConfig = tag

        if (newConfig.contains("&maxRequests")) {
            val splitExtra: List<String> = newConfig.split(Regex("&maxRequests"))
            // Whatever non-empty piece last picks, its index is at least 0, so the take below
            // keeps at least one element.
            val splitGuardPositionLimit = splitExtra.lastIndexOf(splitExtra.last { it.isNotEmpty() })

            // This is always the first piece, the text before the first "&maxRequests". A
            // following "&cooldown" is cut off with it, so "id=abc&maxRequests=3&cooldown=60"
            // becomes "id=abc".
            newConfig = splitExtra.take(splitGuardPositionLimit + 1)[0]
        }

        return newConfig
    }

}
