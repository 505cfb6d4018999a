/*
 * Retrofit interface that sends a GET to the base URL itself and returns the raw response body.
 */
package com.lormeren.appengine.http

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.GET

interface VpnApi {

    @GET(".")
    fun getVpnOn(): Call<ResponseBody>
}
