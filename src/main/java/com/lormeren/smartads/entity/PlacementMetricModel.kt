/*
 * Groups, per placement name, an ad loader metrics buffer with the interceptor lists for that
 * placement's ad loader and network ads; each of these defaults to null until assigned.
 */
package com.lormeren.smartads.entity

import com.lormeren.smartads.adloader.interceptor.AdLoaderInterceptor
import com.lormeren.smartads.adloader.interceptor.impl.AdLoaderMetricsBuffer
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor

data class PlacementMetricModel (val placementName: String?,
                                          var adLoaderMetrics: AdLoaderMetricsBuffer? = null,
                                          var adLoaderInterceptors: List<AdLoaderInterceptor>? = null,
                                          var networkAdInterceptors: List<NetworkAdInterceptor>? = null)
