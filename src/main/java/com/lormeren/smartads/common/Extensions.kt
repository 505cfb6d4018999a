/*
 * Shared helpers for the ads layer: describing and branching on NetworkAd mediation, checking
 * consent, running code on the Android main thread, finding views by resource name, and posting
 * events through an EventDispatcher with a debug log. The JvmName functions give Java callers
 * plain functions that take the receiver as their first argument.
 */
package com.lormeren.smartads.common

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.privacymanager.jsonmodel.Permission
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd

/**
 * An ad counts as not mediated when its defined and requested networks match; "A"/"A" shows one
 * network and tag, while "A"/"B" lists both networks and both tags.
 */
fun NetworkAd.info(): String {
    val value =
        if (definedNetwork == requestedNetwork) "[network = $definedNetwork] [tag = $definedTag]" else null

    val mediationInfo = value ?: "[mediation = $definedNetwork] [mediated = $requestedNetwork] " +
        "[mediationTag = $definedTag] [mediatedTag = $requestedTag]"

    return "[level = $level] $mediationInfo"
}

/**
 * For any ad exactly one of asNotMediated and asMediated runs its block, and the other returns
 * null.
 */
internal inline fun <R> NetworkAd.asNotMediated(block: (NetworkAd) -> R): R? =
    if (definedNetwork == requestedNetwork) block(this) else null

internal inline fun <R> NetworkAd.asMediated(block: (NetworkAd) -> R): R? =
    if (definedNetwork != requestedNetwork) block(this) else null

internal fun Permission.consent() = this == Permission.ON

/**
 * The block runs only when the receiver is null, so it always receives null.
 */
fun <T> T?.isNull(block: (T?) -> Unit) {
    if (this == null) block(this)
}

/**
 * The receiver is ignored; the code runs at once if already on the main thread, otherwise it is
 * posted to the main looper and runs later.
 */
fun Any?.runOnUIThread(code: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        code()
    } else {
        Handler(Looper.getMainLooper()).post {
            code()
        }
    }
}

/**
 * Unlike runOnUIThread, this always posts, even when called on the main thread; the receiver is
 * ignored.
 */
fun Any?.runDelayed(code: () -> Unit, delayMillis: Long) {
    val handler = Handler(Looper.getMainLooper())
    handler.postDelayed(
        {
            code()
        },
        delayMillis,
    )
}

/**
 * The id is resolved from the resource name in the app's package; NoSuchFieldException is thrown
 * when no view is found or it is not a ViewGroup.
 */
internal fun Activity.findViewByName(name: String): ViewGroup {
    return (findViewById<View?>(resources.getIdentifier(name, "id", packageName)) as? ViewGroup)
        ?: throw NoSuchFieldException("ViewGroup not found (missing ViewGroup with id: $name)")
}

internal fun Activity.hasViewWithName(name: String): Boolean {
    return try {
        findViewByName(name)
        true
    } catch (e: NoSuchFieldException) {
        false
    }
}

fun Any.sendEvent(
    eventDispatcher: EventDispatcher,
    logger: SmartAdsLogger,
    eventType: String,
    eventMap: Map<String, Any?>
) {
    logger.debug("Sending event: $eventType, parameters: $eventMap")
    eventDispatcher.postEvent(eventType, this, eventMap)
}

fun Any.sendEvent(
    eventDispatcher: EventDispatcher,
    logger: Logger,
    eventType: String,
    eventMap: Map<String, Any?>
) {
    logger.debug("Sending event: $eventType, parameters: $eventMap")
    eventDispatcher.postEvent(eventType, this, eventMap)
}

@JvmName("runOnUIThreadFor")
fun runOnUIThread(any: Any?, code: () -> Unit) = any.runOnUIThread(code)

@JvmName("runDelayedFor")
fun runDelayed(any: Any?, code: () -> Unit, delayMillis: Long) = any.runDelayed(code, delayMillis)

@JvmName("hasViewWithNameIn")
internal fun hasViewWithName(activity: Activity, name: String) = activity.hasViewWithName(name)

@JvmName("sendEventFrom")
fun sendEvent(
    controller: Any,
    eventDispatcher: EventDispatcher,
    logger: SmartAdsLogger,
    eventType: String,
    eventMap: Map<String, Any?>
) = controller.sendEvent(eventDispatcher, logger, eventType, eventMap)

/**
 * Forwards to the three-argument sendEvent below, which always posts the event type
 * AdvertisingEvent_AdRevenue.
 */
@JvmName("sendRevenueEventFrom")
fun sendEvent(
    any: Any,
    logger: SmartAdsLogger,
    eventDispatcher: EventDispatcher,
    eventMap: Map<String, Any?>
) = any.sendEvent(logger, eventDispatcher, eventMap)

/**
 * Also treats the literal text "null" as empty.
 */
fun String?.isNullOrEmpty(): Boolean {
    return this == null || this.isEmpty() || this == "null"
}

fun String.replaceSinglePercent(): String {
    // A percent sign is kept only when followed by one of the bracketed characters and then a word
    // character, so "%20" stays while "50% off" becomes "50porcentagem off".
    val regex = "(%)(?![(2),(3),(4),(5)]\\w)".toRegex()
    return this.replace(regex, "porcentagem")
}

fun Any.sendEvent(
    logger: SmartAdsLogger,
    eventDispatcher: EventDispatcher,
    eventMap: Map<String, Any?>
) {
    logger.debug("Sending event: AdvertisingEvent_AdRevenue, parameters: $eventMap")
    eventDispatcher.postEvent("AdvertisingEvent_AdRevenue", this, eventMap)
}

fun Int.isNegative(): Boolean = this < 0

fun Long.isNegative(): Boolean = this < 0

fun Int.isPositive(): Boolean = this > 0

fun Long.isPositive(): Boolean = this > 0

fun Boolean.toInt(): Int {
    return if (this) 1 else 0
}
