/*
 * Keeps per-trigger counts in one in-memory TriggerStats, loaded from shared preferences as JSON
 * on first use. Every register call writes the whole object back as JSON.
 */
package com.lormeren.appengine.debugger

import com.lormeren.appengine.utils.SharedPreferenceHandler
import com.google.gson.Gson

object TriggerDebugger {
    private const val KEY = "trigger_stats_key"
    private var sharedPreferenceHandler = SharedPreferenceHandler()
    private var triggerStats: TriggerStats = TriggerStats()

    init {
        // If nothing is stored, or the stored JSON parses to null, the empty stats are kept.
        getTriggerStats()?.let { json ->
            triggerStats = Gson().fromJson(json, TriggerStats::class.java) ?: triggerStats
        }
    }

    /**
     * Example: calls ("x", true) then ("x", false) leave one Ad for "x" with qty 2 and success 1.
     */
    fun registerAd(trigger: String, success: Boolean) {
        // The first call for a trigger adds its ad, with no placement known here.
        (triggerStats.ads.firstOrNull { ad -> ad.trigger == trigger }
            ?: Ad(placement = "", trigger = trigger).also { triggerStats.ads.add(it) }).apply {
            qty += 1
            if (success) this.success += 1
        }
        save()
    }

    /**
     * Changes no counts, only rewrites the current stats.
     */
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
        sharedPreferenceHandler.saveStr(KEY, Gson().toJson(triggerStats))
    }

    fun loadAEConfig() {
    }
}
