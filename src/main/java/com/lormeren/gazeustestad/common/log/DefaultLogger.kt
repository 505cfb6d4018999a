/*
 * Implements SmartAdsLogger by writing each level to Android's Log. The tag is "SmartAds", plus "
 * - name" when a name is given, and the message is wrapped with an optional prefix and suffix
 * joined by single spaces.
 */
package com.lormeren.gazeustestad.common.log

import android.util.Log

class DefaultLogger(val name: String? = null,
                    private val msgPrefix: String? = null) : SmartAdsLogger {

    override fun verbose(message: String, messageSuffix: String?) {
        Log.v("SmartAds${name.getName()}", formatMsg(message, messageSuffix))
    }

    override fun debug(message: String, messageSuffix: String?) {
        Log.d("SmartAds${name.getName()}", formatMsg(message, messageSuffix))
    }

    override fun warn(message: String, messageSuffix: String?) {
        Log.w("SmartAds${name.getName()}", formatMsg(message, messageSuffix))
    }

    override fun error(message: String, messageSuffix: String?) {
        Log.e("SmartAds${name.getName()}", formatMsg(message, messageSuffix))
    }

    /**
     * A non-null receiver becomes " - " plus itself and null becomes empty, so name "Foo" yields
     * tag "SmartAds - Foo" and a null name yields plain "SmartAds".
     */
    fun String?.getName() = this?.let { " - " + this } ?: ""

    private fun formatMsg(message: String, messageSuffix: String?): String {
        // With prefix "P", message "m" and suffix "s" the result is "P m s"; a null prefix or
        // suffix is simply left out rather than printed.
        val fullMessage: String = msgPrefix?.let { "$msgPrefix $message" } ?: message
        return messageSuffix?.let { "$fullMessage $it" } ?: fullMessage
    }
}
