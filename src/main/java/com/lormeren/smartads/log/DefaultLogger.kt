/*
 * Formats SmartAds log lines and writes them to an engine Logger, but every level does nothing
 * unless AppEngine reports an intranet build. The logger tag is "SmartAds", plus " - name" when a
 * name is given, and each level method routes its text through formatMsg before writing.
 */
package com.lormeren.smartads.log

import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.common.info
import com.lormeren.smartads.networkAd.NetworkAd

class DefaultLogger(
    className: String?,
    val name: String? = null,
    private val msgPrefix: String? = null
) : SmartAdsLogger {
    val logger: Logger = Logger.getLogger("SmartAds${getName(name)}", className)

    override fun verbose(message: String, ad: NetworkAd?, messageSuffix: String?) {
        if (AppEngine.instance().isIntranet)
            logger.verbose(formatMsg(message, ad, messageSuffix))
    }

    override fun debug(message: String, ad: NetworkAd?, messageSuffix: String?) {
        if (AppEngine.instance().isIntranet)
            logger.debug(formatMsg(message, ad, messageSuffix))
    }

    override fun warn(message: String, ad: NetworkAd?, messageSuffix: String?) {
        if (AppEngine.instance().isIntranet)
            logger.warn(formatMsg(message, ad, messageSuffix))
    }

    override fun error(message: String, ad: NetworkAd?, messageSuffix: String?) {
        if (AppEngine.instance().isIntranet)
            logger.error(formatMsg(message, ad, messageSuffix))
    }

    fun getName(name: String?) = name?.let { " - $it" } ?: ""

    /**
     * Joins prefix, message, ad info and suffix in that order and skips any that are null; prefix
     * "P", message "load" and suffix "ok" give "P load - <ad info> ok".
     */
    private fun formatMsg(message: String, ad: NetworkAd?, messageSuffix: String?): String {
        var msg = message
        msgPrefix?.let { msg = "$it $msg" }
        ad?.let { msg += " - ${it.info()}" }
        messageSuffix?.let { msg += " $it" }
        return msg
    }
}
