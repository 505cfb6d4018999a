/*
 * Wraps a CountryRegulationDefault under the JSON key "countryRegulation". By default it holds a
 * default-constructed instance.
 */
package com.lormeren.appengine.privacymanager.jsonmodel

import com.google.gson.annotations.SerializedName

data class CountryRegulationOld(
        @SerializedName("countryRegulation") var countryRegulation: CountryRegulationDefault? =
                CountryRegulationDefault())
