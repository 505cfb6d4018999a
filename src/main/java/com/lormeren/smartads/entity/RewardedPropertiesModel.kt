/*
 * Passes its rewarded ad settings straight to AdPropertiesModel and adds an empty list as the
 * fifth superclass argument; it declares no members of its own.
 */
package com.lormeren.smartads.entity

class RewardedPropertiesModel(
  adType: AdTypeModel,
  globalTagList: List<NetworkConfigModel>,
  placementsDefinitionsMap: Map<String, PlacementDefinitionModel>,
  networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>,
  attributes: List<AttributeModel<*>>,
  waterfallModel: WaterfallModel?
) : AdPropertiesModel(
  adType,
  globalTagList,
  placementsDefinitionsMap,
  networkRequestCounterConfigs,
  emptyList(),
  attributes,
  waterfallModel
)
