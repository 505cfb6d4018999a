/*
 * Keeps per-trigger counters for Ads, Analytics and Unregistered events, each kind as a
 * Gson-encoded JSON list in shared preferences under its own key. A register call decodes its list
 * and looks for an entry whose trigger equals the incoming one. On a match it removes that entry,
 * raises its qty by one and appends it; otherwise it appends the incoming object with qty 1. The
 * whole list is then written back. The nullable item fields carry the match from the search to the
 * update and are reset to null afterwards. getTriggerStats decodes all three lists, and the
 * setList methods seed a list only while its stored string is empty.
 */
package com.lormeren.appengine.triggerdebug

import com.lormeren.appengine.triggerdebug.model.Ads
import com.lormeren.appengine.triggerdebug.model.Analytics
import com.lormeren.appengine.triggerdebug.model.TriggerStats
import com.lormeren.appengine.triggerdebug.model.Unregistered
import com.lormeren.appengine.utils.SharedPreferenceHandler
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object ManagerTriggerDebug {

    /**
     * Scratch holder filled by the search loop in registerUnregister and cleared right after the
     * update, so the next call starts with no leftover match; the two fields below play the same
     * role for their kinds.
     */
    private var itemUnregistered : Unregistered? = null

    private var itemAnalytics : Analytics? = null

    private var itemAds : Ads? = null

    /**
     * Stored entries must carry a non-null qty or the !! throws. The caller has already removed
     * the item, so appending moves the updated entry to the end of the list. The full list is
     * serialized and replaces the stored value.
     */
    private fun updateAnalyticsItem( list: ArrayList<Analytics>, item: Analytics){
        item.qty = item.qty!! + 1
        list.run {
            add(item)
            val listJsonString: String = Gson().toJson(list)
            SharedPreferenceHandler.newInstance().saveStr("list_stats_analytics", listJsonString)
        }
    }

    /**
     * Appends the item unchanged, since callers set qty to 1 first, then overwrites the stored
     * list with the full serialized one.
     */
    private fun addAnalyticsItem(list: ArrayList<Analytics>, item: Analytics){
        list.run {
            add(item)
            val listJsonString: String = Gson().toJson(list)
            SharedPreferenceHandler.newInstance().saveStr("list_stats_analytics", listJsonString)
        }
    }

    /**
     * Ads counterpart of addAnalyticsItem, persisted under the ads key.
     */
    private fun addAdsItem(list: ArrayList<Ads>, item: Ads){
        list.run {
            add(item)
            val listJsonString: String = Gson().toJson(list)
            SharedPreferenceHandler.newInstance().saveStr("list_stats_ads", listJsonString)
        }
    }

    /**
     * Ads counterpart of updateAnalyticsItem: increments, re-appends at the end and rewrites the
     * ads list.
     */
    private fun updateAdsItem( list: ArrayList<Ads>, item: Ads){
        item.qty = item.qty!! + 1
        list.run {
            add(item)
            val listJsonString: String = Gson().toJson(list)
            SharedPreferenceHandler.newInstance().saveStr("list_stats_ads", listJsonString)
        }
    }

    /**
     * Unregistered counterpart of addAnalyticsItem, persisted under the unregistered key.
     */
    private fun addUnregisterItem(list: ArrayList<Unregistered>, item: Unregistered){
        list.run {
                    add(item)
                    val listJsonString: String = Gson().toJson(list)
                    SharedPreferenceHandler.newInstance().saveStr("list_stats_unregistered", listJsonString)
                }
    }

    /**
     * Unregistered counterpart of updateAnalyticsItem.
     */
    private fun updateUnregisterItem( list: ArrayList<Unregistered>, item: Unregistered){
                item.qty = item.qty!! + 1
                list.run {
                    add(item)
                    val listJsonString: String = Gson().toJson(list)
                    SharedPreferenceHandler.newInstance().saveStr("list_stats_unregistered", listJsonString)
                }
    }

    /**
     * Example: stored [a(qty 2)] and a call with trigger a gives [a(qty 3)]. A later call with
     * trigger b gives [a(3), b(1)].
     */
    fun registerAnalytics(analytics: Analytics){
        SharedPreferenceHandler.newInstance().getStr("list_stats_analytics").let { json ->
            if (json.isEmpty()){
                    // Nothing stored yet, so a fresh list holding only this trigger with count 1
                    // is saved.
                    val list = arrayListOf<Analytics>()
                    analytics.run {
                        qty = 1
                        addAnalyticsItem(list, analytics)
                    }
            } else {
                json.run {
                    // The TypeToken supplies the full generic type, which erasure would otherwise
                    // hide, so Gson builds Analytics elements.
                    val list = Gson().fromJson<ArrayList<Analytics>>(json, object : TypeToken<ArrayList<Analytics>>() {}.type)
                    // The loop does not break, so if several entries share the trigger, the last
                    // one found is kept.
                    for (item : Analytics in list){
                        if (item.trigger.equals(analytics.trigger)){
                            itemAnalytics = item
                        }
                    }
                    if (itemAnalytics != null){
                        // Removing first means the re-add in updateAnalyticsItem replaces the
                        // entry rather than duplicating it.
                        list.remove(itemAnalytics)
                        itemAnalytics?.let {
                            // The stored entry is the one incremented; other fields of the passed
                            // analytics object are not merged in.
                            updateAnalyticsItem(list, it)
                        }
                        // Clearing the field keeps the next call from seeing this match.
                        itemAnalytics = null
                    } else {
                        analytics.run {
                            qty = 1
                            addAnalyticsItem(list, analytics)
                        }
                    }
                }
            }
        }
    }

    /**
     * Same read, match, increment-or-append and rewrite flow as registerAnalytics, on the
     * unregistered list.
     */
    fun registerUnregister(unregistered: Unregistered){
        SharedPreferenceHandler.newInstance().getStr("list_stats_unregistered").let { json ->
            if (json.isEmpty()){
                val list = arrayListOf<Unregistered>()
                unregistered.run {
                    qty = 1
                    addUnregisterItem(list, unregistered)
                }
            } else {
                json.run {
                    val list = Gson().fromJson<ArrayList<Unregistered>>(json, object : TypeToken<ArrayList<Unregistered>>() {}.type)
                    for (item : Unregistered in list){
                        if (item.trigger.equals(unregistered.trigger)){
                            itemUnregistered = item
                        }
                    }
                    if (itemUnregistered != null){
                        list.remove(itemUnregistered)
                        itemUnregistered?.let {
                            updateUnregisterItem(list, it)
                        }
                        itemUnregistered = null
                    } else {
                        unregistered.run {
                            qty = 1
                            addUnregisterItem(list, unregistered)
                        }
                    }
                }
            }
        }
    }

    /**
     * Same flow as registerAnalytics, on the ads list.
     */
    fun registerAds(ads: Ads){
        SharedPreferenceHandler.newInstance().getStr("list_stats_ads").let { json ->
            if (json.isEmpty()){
                val list = arrayListOf<Ads>()
                ads.run {
                    qty = 1
                    addAdsItem(list, ads)
                }
            } else {
                json.run {
                    val list = Gson().fromJson<ArrayList<Ads>>(json, object : TypeToken<ArrayList<Ads>>() {}.type)
                    for (item : Ads in list){
                        if (item.trigger.equals(ads.trigger)){
                            itemAds = item
                        }
                    }
                    if (itemAds != null){
                        list.remove(itemAds)
                        itemAds?.let {
                            updateAdsItem(list, it)
                        }
                        itemAds = null
                    } else {
                        ads.run {
                            qty = 1
                            addAdsItem(list, ads)
                        }
                    }
                }
            }
        }
    }

    /**
     * Each list stays empty when its stored string is empty; otherwise it is decoded in full. The
     * three keys are read independently.
     */
    fun getTriggerStats() : TriggerStats{
        var list: List<Ads> = listOf()
        var listUnregister: List<Unregistered> = listOf()
        var listAnalytics : List<Analytics> = listOf()

        SharedPreferenceHandler.newInstance().also {
            it.getStr("list_stats_ads").also { data ->
                val objectGson = Gson()
                val listType = object: TypeToken<ArrayList<Ads>>() {}.type
                if (data.isNotEmpty()){
                    list = objectGson.fromJson(data,listType)
                }
            }
            it.getStr("list_stats_unregistered").also { data ->
                val objectGson = Gson()
                val listType = object: TypeToken<ArrayList<Unregistered>>() {}.type
                if (data.isNotEmpty()){
                    listUnregister = objectGson.fromJson(data,listType)
                }
            }
            it.getStr("list_stats_analytics").also { data ->
                val objectGson = Gson()
                val listType = object: TypeToken<ArrayList<Analytics>>() {}.type
                if (data.isNotEmpty()){
                    listAnalytics = objectGson.fromJson(data,listType)
                }
            }
        }
        // The constructor takes the lists in the order ads, analytics, unregistered.
        return TriggerStats(list,listAnalytics,listUnregister)
    }

    /**
     * Seeds the analytics list only when nothing is stored, so existing counts are never
     * overwritten; each seeded item keeps whatever qty the caller gave it.
     */
    fun setListAnalytics(analyticsList: ArrayList<Analytics>){
        SharedPreferenceHandler.newInstance().getStr("list_stats_analytics").also {
            if (it.isEmpty()){
                registerTriggersAnalytics(analyticsList)
            }
        }
    }

    /**
     * Overwrites the stored analytics list with the given one, without checking what was there.
     */
    private fun registerTriggersAnalytics(analyticsList: ArrayList<Analytics>){
        SharedPreferenceHandler.newInstance().saveStr("list_stats_analytics", Gson().toJson(analyticsList))
    }

    /**
     * Seeds the ads list only while its stored string is empty, leaving existing counts untouched.
     */
    fun setListAds(listAds: ArrayList<Ads>){
        SharedPreferenceHandler.newInstance().getStr("list_stats_ads").also {
            if (it.isEmpty()){
                registerTriggersAds(listAds)
            }
        }
    }

    /**
     * Overwrites the stored ads list with the given one.
     */
    private fun registerTriggersAds(listAds: ArrayList<Ads>){
        SharedPreferenceHandler.newInstance().saveStr("list_stats_ads", Gson().toJson(listAds))
    }
}
