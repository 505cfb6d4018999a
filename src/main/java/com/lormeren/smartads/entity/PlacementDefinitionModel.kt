/*
 * Describes one placement's setup: whether it is active, its display probability (100 unless
 * given) and optional global tags; toString prints only the probability.
 */
package com.lormeren.smartads.entity

import com.lormeren.smartads.configrepository.jsonModel.GlobalTag

data class PlacementDefinitionModel(var isActive: Boolean,
                                             var placement: String,
                                             var displayProbability: Number = 100,
                                             val tagsList: List<GlobalTag>? = null) {

    override fun toString(): String {
        return "probability -> $displayProbability"
    }
}
