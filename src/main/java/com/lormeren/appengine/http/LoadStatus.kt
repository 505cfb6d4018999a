/*
 * Lists the possible outcomes recorded for a tracked load.
 */
package com.lormeren.appengine.http

enum class LoadStatus {
    SUCCESS, TIMEOUT, NULL_RESPONSE_BODY_ERROR, EMPTY_RESPONSE_BODY_ERROR, DESERIALIZING_ERROR, ERROR
}
