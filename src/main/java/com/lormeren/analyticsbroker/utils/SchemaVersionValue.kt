/*
 * Holds a mutable, process-wide schema version string that defaults to "1.0.0".
 */
package com.lormeren.analyticsbroker.utils

object SchemaVersionValue {
    var schemaVersion: String = "1.0.0"
}
