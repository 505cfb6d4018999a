/*
 * Passes through to VpnApi and returns an unexecuted Call for the VPN status request.
 */
package com.lormeren.appengine.http.repository

import com.lormeren.appengine.http.VpnApi

import okhttp3.ResponseBody

import retrofit2.Call

class VpnRepository(val vpnApi: VpnApi) {

    fun getVpnStatus(): Call<ResponseBody> = vpnApi.getVpnOn()

}
