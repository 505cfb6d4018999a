/*
 * Gives a waterfall a name and carries its list of attributes.
 */
package com.lormeren.smartads.entity

data class WaterfallModel(
  val name: String,
  val attributes: List<AttributeModel<*>>,
)
