/*
 * Contract for configuration sources, which report their result through onSuccess with the
 * ConfigData or through onFailure, with no return value.
 */
package com.lormeren.smartads.configrepository

import com.lormeren.smartads.configrepository.jsonModel.ConfigData

interface ConfigDataSource {
    fun loadConfiguration(onSuccess: (ConfigData) -> Unit, onFailure: () -> Unit)
}
