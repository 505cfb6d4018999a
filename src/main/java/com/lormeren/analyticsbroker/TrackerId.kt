/*
 * Identifies analytics trackers, each paired with a display name used for privacy purposes.
 */
package com.lormeren.analyticsbroker

enum class TrackerId(val privacyName: String) {
    ADJUST("Adjust"),
    FIREBASE("Firebase"),
}
