/*
 * Resolves the ad configuration into an AdModel through a chain of sources. With
 * forceDeviceAdConfig set, it reads only the bundled local file. Otherwise it tries the remote
 * source, stores a remote result in the SharedPreferences cache, falls back to that cache when the
 * remote fetch fails, and falls back to the local file when the cache fails. Every successful
 * source ends in mapToAdModelAndRunCallback.
 */
package com.lormeren.smartads.configrepository

import android.content.Context

import com.lormeren.appengine.info.ApplicationInfo
import com.lormeren.smartads.configrepository.jsonModel.ConfigData
import com.lormeren.smartads.entity.AdModel
import com.lormeren.smartads.entity.AdModelMapper
import com.lormeren.smartads.helper.SmartAdsInformationHelper

class ConfigRepository(val forceDeviceAdConfig: Boolean, val context: Context) {
    fun retrieveAdDataConfiguration(onConfigurationRetrieved: (adModel: AdModel) -> Unit) {
        // Package, country and version are gathered on every call, but only the remote source uses
        // them.
        val packageName = ApplicationInfo.getInstance().appIdentifier
        val country = SmartAdsInformationHelper.getCountry()
        val version = SmartAdsInformationHelper.getAppVersion(context)

        if (forceDeviceAdConfig) {
            loadFromLocal(LocalConfigDataSource(context), onConfigurationRetrieved)
        } else {
            loadFromRemote(RemoteConfigDataSource(context, packageName, country, version), onConfigurationRetrieved)
        }
    }

    private fun loadFromRemote(
        remoteConfigDataSource: RemoteConfigDataSource,
        onConfigurationRetrieved: (adModel: AdModel) -> Unit
    ) {
        val cacheConfigDataSource = SharedPreferencesConfigDataSource(context)

        // The data is saved before mapping, so the cache holds the latest remote data for the next
        // failed fetch.
        remoteConfigDataSource.loadConfiguration({ configData ->

            cacheConfigDataSource.saveConfigData(configData)
            mapToAdModelAndRunCallback(configData, onConfigurationRetrieved)

        }) {
            // When an error occurs on the Remote config fetch. It will try to load it from the CACHE.
            loadFromCache(cacheConfigDataSource, onConfigurationRetrieved)
        }
    }

    private fun loadFromLocal(
        localConfigDataSource: LocalConfigDataSource,
        onConfigurationRetrieved: (adModel: AdModel) -> Unit
    ) {
        // The failure lambda is empty, so if the local file cannot be loaded,
        // onConfigurationRetrieved is never called; this is the last step of both chains.
        localConfigDataSource.loadConfiguration({ configData ->

            mapToAdModelAndRunCallback(configData, onConfigurationRetrieved)

        }) {
        }
    }

    private fun loadFromCache(
        cacheConfigDataSource: SharedPreferencesConfigDataSource,
        onConfigurationRetrieved: (adModel: AdModel) -> Unit
    ) {
        val localConfigDataSource = LocalConfigDataSource(context)

        cacheConfigDataSource.loadConfiguration({ configData ->

            mapToAdModelAndRunCallback(configData, onConfigurationRetrieved)

        }) {
            // When an error occurs on the Cache config load. It will try to load it from the Local resources folder.
            loadFromLocal(localConfigDataSource, onConfigurationRetrieved)
        }
    }

    private fun mapToAdModelAndRunCallback(
        configData: ConfigData,
        callbackFn: (adModel: AdModel) -> Unit
    ) {

        // Mapping, printing and the callback run in whatever context the data source calls its
        // success lambda from.
        val adModel = AdModelMapper.fromConfigDataToAdModel(configData)
        adModel.print()

        callbackFn(adModel)
    }
}
