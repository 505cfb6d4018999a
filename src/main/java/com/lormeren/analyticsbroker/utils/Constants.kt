/*
 * Shared string constants for the broker: event names such as session_start and session_break,
 * parameter names, and keys for session and revenue bookkeeping. Other code uses each value as a
 * literal key or name, so renaming a constant is harmless, but changing its string makes anything
 * stored under the old string unreachable.
 */
package com.lormeren.analyticsbroker.utils

object Constants {

    const val PARAM_SESSION_TIME = "session_time"
    const val PARAM_TOTAL_SESSION_TIME = "total_session_time"
    const val ADJUST_PREFIX = "adjust_prefix"
    const val EXPERIENT_NAME = "experiment_name"
    const val EVENT_COUNTER = "event_counter"
    const val VARIANT_NAME = "variant_name"
    const val USER_GROUP = "user_group"
    const val APP_NAME = "app_name"
    const val APP_TAG = "app_tag"
    const val SCHEMA_VERSION = "schema_version"
    const val EVENT_SESSION_START = "session_start"
    const val PARAM_SESSION_KEEP_ALIVE_INTERVAL = "session_keep_alive_interval"
    /**
     * The constant's name and its string differ, so code using it reads and writes
     * "session_timeout".
     */
    const val PARAM_SESSION_TIME_CONFIG = "session_timeout"
    const val PARAM_SESSION_STOP = "param_session_stop"
    const val EVENT_SESSION_BREAK = "session_break"
    const val PARAM_SESSION_NUMBER = "session_number"
    const val PARAM_SESSION_START_DATE_UTC = "session_start_date_utc"
    const val PARAM_SESSION_START_SEND = "param_session_start_send"
    const val PARAM_DATE_SESSION_BREAK = "param_date_session_break"
    const val SUBSCRIPTION = "send_revenue_subscription"
    const val IAP_SUCCESS = "send_revenue_iap"

}
