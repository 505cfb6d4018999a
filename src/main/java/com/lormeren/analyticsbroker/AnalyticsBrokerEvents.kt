/*
 * Copies each entry of an optional map onto an Adjust event as callback and partner parameters,
 * with keys prefixed gzc_ and values converted with toString; a null map adds nothing.
 */
package com.lormeren.analyticsbroker

import com.adjust.sdk.AdjustEvent

object AnalyticsBrokerEvents {

    fun addAttributesFromDictionary(dataMap: Map<String, Any>?, adjustEvent: AdjustEvent): AdjustEvent {
        dataMap?.forEach { entry ->
            adjustEvent.apply {
                addCallbackParameter("gzc_${entry.key}", entry.value.toString())
                addPartnerParameter("gzc_${entry.key}", entry.value.toString())
            }
        }
        return adjustEvent
    }
}
