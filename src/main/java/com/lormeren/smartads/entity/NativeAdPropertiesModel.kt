/*
 * Native-ad properties model that adds no members of its own and passes each constructor argument
 * unchanged to AdPropertiesModel, so printing and the placement lists come from that base class.
 */
package com.lormeren.smartads.entity

import com.lormeren.smartads.adloader.policy.SatisfactionPolicy

/**
 * The adType argument is forwarded as given, and nothing here checks that it is
 * AdTypeModel.NATIVE_AD.
 */
class NativeAdPropertiesModel(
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
