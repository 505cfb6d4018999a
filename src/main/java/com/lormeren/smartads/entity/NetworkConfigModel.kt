/*
 * Holds a network's URL-encoded config value; the getter decodes it as UTF-8 on every read, and
 * toString appends the rewarded type name in parentheses when one is set.
 */
package com.lormeren.smartads.entity

import java.net.URLDecoder

class NetworkConfigModel(var network: NetworkModel, value: String, var rewardedType: RewardedTypeModel? = null, var adType: AdTypeModel = AdTypeModel.UNKNOWN) {
    var value = value
        get() = URLDecoder.decode(field, "UTF-8")

    override fun toString(): String {
        return "$network -> ${URLDecoder.decode(value, "UTF-8")} ${rewardedType.typeOrEmpty()}"
    }

    private fun RewardedTypeModel?.typeOrEmpty(): String {
        return this?.let { "(${it.name})" } ?: ""
    }
}
