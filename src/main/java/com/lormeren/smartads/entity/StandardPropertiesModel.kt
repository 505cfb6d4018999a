/*
 * Passes standard ad settings to AdPropertiesModel and adds an empty list as the fifth argument.
 */
package com.lormeren.smartads.entity

/**
 * Takes attributes before networkRequestCounterConfigs, unlike the rewarded variant, but passes
 * them to the superclass in the same order.
 */
class StandardPropertiesModel(
  adType: AdTypeModel,
  globalTagList: List<NetworkConfigModel>,
  placementsDefinitionsMap: Map<String, PlacementDefinitionModel>,
  attributes: List<AttributeModel<*>>,
  networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>,
  waterfallModel: WaterfallModel?,
): AdPropertiesModel(
  adType,
  globalTagList,
  placementsDefinitionsMap,
  networkRequestCounterConfigs,
  emptyList(),
  attributes,
  waterfallModel
)
