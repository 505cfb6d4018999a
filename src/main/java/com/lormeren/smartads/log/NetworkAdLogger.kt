/*
 * Fixes one NetworkAd so ad code can log without passing it each time; every method forwards to
 * the same level on a DefaultLogger built without a prefix, which appends that ad's info.
 */
package com.lormeren.smartads.log

import com.lormeren.smartads.networkAd.NetworkAd

class NetworkAdLogger(
        className: String?,
        name: String? = null,
        val ad: NetworkAd
) {
    var logger: DefaultLogger = DefaultLogger(className, name)

    fun verbose(message: String, messageSuffix: String? = null) = logger.verbose(message, ad, messageSuffix)
    fun debug(message: String, messageSuffix: String? = null) = logger.debug(message, ad, messageSuffix)
    fun warn(message: String, messageSuffix: String? = null) = logger.warn(message, ad, messageSuffix)
    fun error(message: String, messageSuffix: String? = null) = logger.error(message, ad, messageSuffix)
}
