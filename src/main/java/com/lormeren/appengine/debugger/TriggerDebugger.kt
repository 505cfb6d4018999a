package com.lormeren.appengine.debugger

import com.lormeren.appengine.utils.SharedPreferenceHandler
import com.google.gson.Gson

/**
 * Keeps trigger counts and stores them as one JSON string under KEY.
 */
object TriggerDebugger {
    private const val KEY = "trigger_stats_key"
    private var sharedPreferenceHandler = SharedPreferenceHandler()
    private var triggerStats: TriggerStats = TriggerStats()

    init {
        getTriggerStats()?.let { json ->
            triggerStats = Gson().fromJson(json, TriggerStats::class.java) ?: triggerStats
        }
    }

    fun registerAd(trigger: String, success: Boolean) {
        // Only an existing ad with this trigger is counted; an unmatched trigger changes nothing
        // but is still saved.
        triggerStats.ads.firstOrNull { ad -> ad.trigger == trigger }?.apply {
            qty += 1
            if (success) this.success += 1
        }
        save()
    }

    fun registerAnalytic(trigger: String) {
        save()
    }

    fun registerUnknown(trigger: String) {
        save()
    }

    fun getTriggerStats(): String? {
        return sharedPreferenceHandler.getStr(KEY)
    }

    fun save() {
        // Writes the whole stats object, replacing the earlier value.
        sharedPreferenceHandler.saveStr(KEY, Gson().toJson(triggerStats))
    }

    fun loadAEConfig() {
    }
}
