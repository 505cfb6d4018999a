package com.lormeren.smartads.entity

import com.lormeren.smartads.adloader.policy.SatisfactionPolicy

/**
 * Model which inherits the functionality of a generic ad. Maps the necessary properties of the
 *json configuration specifically to the type of ad entitled interstitial
 *
 * @param adType type of ad associated with the model
 * @param globalTagList tag configuration list
 * @param placementsDefinitionsMap placement configuration list
 * @param networkRequestCounterConfigs request counter configuration lists
 * @param satisfactionPolicies satisfaction policies configurations
 * @param attributes list with configured attribuites
 * @param waterfallModel waterfall configurations list
 */
class InterstitialPropertiesModel(
    adType: AdTypeModel,
    globalTagList: List<NetworkConfigModel>,
    placementsDefinitionsMap: Map<String, PlacementDefinitionModel>,
    networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>,
    satisfactionPolicies: List<SatisfactionPolicy>,
    attributes: List<AttributeModel<*>>,
    waterfallModel: WaterfallModel?
) :
    AdPropertiesModel(
        adType,
        globalTagList,
        placementsDefinitionsMap,
        networkRequestCounterConfigs,
        satisfactionPolicies,
        attributes,
        waterfallModel
    )
