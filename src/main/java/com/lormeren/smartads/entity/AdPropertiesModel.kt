package com.lormeren.smartads.entity

import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.adloader.policy.SatisfactionPolicy
import com.lormeren.smartads.configrepository.jsonModel.GlobalTag

/**
 * Abstract model which maps the necessary properties of the json configuration.
 *Maintains the lists with the configurations and processing life cycle streams
 *
 * @property adType type of ad associated with the model
 * @property globalTagList tag configuration list
 * @property placementsDefinitionsMap placement configuration list
 * @property networkRequestCounterConfigs request counter configuration lists
 * @property satisfactionPolicies satisfaction policies configurations
 * @property attributes list with configured attribuites
 * @property waterfallModel waterfall configurations list
 */
abstract class AdPropertiesModel(
    val adType: AdTypeModel,
    val globalTagList: List<NetworkConfigModel>,
    val placementsDefinitionsMap: Map<String, PlacementDefinitionModel>,
    val networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>,
    var satisfactionPolicies: List<SatisfactionPolicy>,
    var attributes: List<AttributeModel<*>>,
    val waterfallModel: WaterfallModel?
) {

    /**
     * Filled only by print(), one entry per placement, so the four lists stay index-aligned by
     * placement; calling print() twice appends every entry a second time.
     */
    val placementNetwork: ArrayList<PlacementModel> = ArrayList()
    val placementLoader: ArrayList<PlacementLoaderModel> = ArrayList()
    val placementNetworkAdModels: ArrayList<PlacementNetworkAdModel> = ArrayList()
    val placementMetricModels: ArrayList<PlacementMetricModel> = ArrayList()

    /**
     * Prints for the console all configured attributes
     *
     * @param logger logger configured
     */
    fun print(
        logger: Logger = Logger.getLogger(
            "SmartAds",
            this::class.java.name
        )
    ) {
        // Every debug line in this class is gated on isIntranet, so outside the intranet print()
        // logs nothing but still builds the placement lists.
        if (AppEngine.instance().isIntranet) {
            logger.debug("%s", adType.logValue.toUpperCase())
        }
        printList(logger, attributes, "atributes")

        // A null waterfallModel prints as an empty "waterfall" section instead of being skipped.
        printList(logger, waterfallModel?.attributes ?: arrayListOf<AttributeModel<*>>(), "waterfall")

        printList(logger, globalTagList, "tags")
        printMap(logger, placementsDefinitionsMap, "placements")
        // GLOBAL is added before the per-placement entries, so when global tags exist it always
        // sits at index 0 of each list.
        initPlacementsGlobal()
        executePlacementNetwork()
    }

    /**
     * Prints in debug a given map
     *
     * @param log logger configured
     * @param map map to be printed
     * @param mapName name to define the map
     */
    private fun printMap(log: Logger, map: Map<*, *>, mapName: String) {
        if (AppEngine.instance().isIntranet) {
            log.debug("\t${mapName.toUpperCase()} (${map.size}):")
        }
        map.entries.forEach { (key, value) ->
            if (AppEngine.instance().isIntranet) {
                log.debug("\t\t $key ($value)")
            }
        }
    }

    /**
     * Prints in debug a given list
     *
     * @param log logger configured
     * @param list list to be printed
     * @param listName name to defin the list
     */
    private fun printList(log: Logger, list: List<*>, listName: String) {
        if (AppEngine.instance().isIntranet) {
            log.debug("\t${listName.toUpperCase()} (${list.size}):")
        }
        list.forEach {
            if (AppEngine.instance().isIntranet) {
                log.debug("\t\t $it")
            }
        }
    }

    /**
     * Returns a list of tag strings from the globalTagList
     */
    val tags: List<String>
        get() {
            // map is used only for its side effect; the resulting list of booleans is discarded.
            // Order follows globalTagList, matching netWorks index by index.
            val list: ArrayList<String> = ArrayList()
            globalTagList.map { config ->
                list.add(config.value)
            }
            return list
        }

    /**
     * Returns a list of strings of networks configured from globalTagList
     */
    val netWorks: List<String>
        get() {
            // Built in the same order as tags, so tags[i] and netWorks[i] describe the same global
            // tag.
            val list: ArrayList<String> = ArrayList()
            globalTagList.map { config ->
                list.add(config.network.jsonName)
            }
            return list
        }

    /**
     * Converts list GlobalTagData to list NetworkConfigData
     */
    private fun fromGlobalTagToNetworkConfigDataList(globalTagList: List<GlobalTag>): ArrayList<NetworkConfigModel> {
        // NetworkModel.valueOf throws IllegalArgumentException for a network name not in the enum,
        // which aborts the whole conversion.
        return ArrayList<NetworkConfigModel>().apply {
            globalTagList.forEach { globalTag: GlobalTag ->
                add(
                    NetworkConfigModel(
                        NetworkModel.valueOf(globalTag.network),
                        globalTag.value,
                        RewardedTypeModel.withTypeNameOrNull(globalTag.bannerType)
                    )
                )
            }
        }
    }

    private fun executePlacementNetwork() {
        for ((key, value) in placementsDefinitionsMap) {
            // Placements with null or empty tagsList get no entry in any of the four lists, not
            // even an empty one.
            if (value.tagsList.isNullOrEmpty()) {
                continue
            }

            val placementNetworks: ArrayList<String> = ArrayList()
            val placementTags: ArrayList<String> = ArrayList()

            // The !! cannot fail here because the null case was skipped just above.
            for (tagConfig in fromGlobalTagToNetworkConfigDataList(value.tagsList!!)) {
                placementNetworks.add(tagConfig.network.jsonName)
                placementTags.add(tagConfig.value)
            }

            // Values and networks are passed in parallel order, e.g. two tags give placementTags
            // [v1, v2] and placementNetworks [n1, n2].
            placementNetwork.add(PlacementModel(key, null, placementTags, placementNetworks))
            placementLoader.add(PlacementLoaderModel(key, null))
            placementNetworkAdModels.add(PlacementNetworkAdModel(key, null))
            placementMetricModels.add(PlacementMetricModel(key, null, null, null))
        }
    }

    private fun initPlacementsGlobal() {
        // tags is recomputed on each access, so this builds the list twice; with no global tags no
        // GLOBAL entry is created.
        if (!tags.isNullOrEmpty()) {
            placementNetwork.add(PlacementModel("GLOBAL", null, tags, netWorks))
            placementLoader.add(PlacementLoaderModel("GLOBAL", null))
            placementNetworkAdModels.add(PlacementNetworkAdModel("GLOBAL", null))
            placementMetricModels.add(PlacementMetricModel("GLOBAL", null, null, null))
        }
    }

    /**
     * return a list of rewarded types
     *
     * @return list of rewarded types
     */
    fun getRewardedTypes(): List<String> {
        // Duplicates are kept: a type shared by a global tag and a placement tag appears twice.
        // Tags without a rewarded type add nothing.
        val types: ArrayList<String> = ArrayList()

        globalTagList.forEach { config ->
            config.rewardedType?.apply { types.add(this.eventValue) }
        }

        for ((_, value) in placementsDefinitionsMap) {
            if (!value.tagsList.isNullOrEmpty()) {
                for (data in fromGlobalTagToNetworkConfigDataList(value.tagsList!!)) {
                    data.rewardedType?.apply { types.add(this.eventValue) }
                }
            }
        }
        return types
    }

    /**
     * return a list of placements configured
     *
     * @return list of placements configured
     */
    fun getPlacements(): List<String> {
        return placementsDefinitionsMap.keys.toList()
    }

    /**
     * return a list of all possible presentation likelihoods
     *
     * @return list of all possible presentation likelihoods
     */
    fun getDisplayProbabilities(): List<Int> {
        // displayProbability is truncated by toInt(), e.g. 49.9 becomes 49; order follows the
        // map's iteration order.
        val probabilities = mutableListOf<Int>()
        placementsDefinitionsMap.forEach { (_, config) ->
            probabilities.add(config.displayProbability.toInt())
        }
        return probabilities
    }
}
