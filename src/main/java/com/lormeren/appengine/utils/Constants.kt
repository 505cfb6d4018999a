/*
 * String keys for debug mode, the trigger statistics lists, cached config versions, user and
 * install identifiers, and a trigger-stats JSON event. Changing a value changes the key that any
 * code using these constants reads or writes.
 */
package com.lormeren.appengine.utils

object Constants {
    const val DEBUG_MODE = "debug_mode"
    const val TRIGGER_STATS = "triggerstats"
    const val LIST_CACHE_VERSION = "list_cache_version"
    const val LIST_STATS_ANALYTICS = "list_stats_analytics"
    const val LIST_STATS_ADS = "list_stats_ads"
    const val LIST_STATS_UNREGISTERED = "list_stats_unregistered"
    const val APPLE_REGULATION_CONFIG_VERSION = "apple_regulation_version"
    const val COUNTRY_REGULATION_CONFIG_VERSION = "country_regulation_version"
    const val X3M_USER_ID = "x3m_user_id"
    const val SURVEY_USER_ID = "survey_user_id"
    const val APPLOVIN_USER_ID = "applovin_user_id"
    const val INSTALL_ID = "install_id"
    const val SMARTADS_CONFIG = "smartads_config_version"
    const val AppEngineEvent_TriggerStatsJson = "AppEngineEvent_TriggerStatsJson"
}
