/*
 * Holds one per-network request cap and cooldown in seconds; both fields are mutable and default
 * to zero.
 */
package com.lormeren.smartads.entity

data class RequestCounterModel(
  var maxRequests: Int = 0,
  var cooldownInSec: Int = 0
)
