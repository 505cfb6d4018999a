/*
 * Receives ad revenue in US dollars and the network name, both nullable.
 */
package com.lormeren.smartads.adloader

interface RevenueListener {
    fun requestRevenueUsd(adRevenueUsd: Double?)
    fun requestNetworkName(networkName: String?)
}
