package com.lormeren.appengine.http.usecase

import com.lormeren.appengine.http.repository.VpnRepository
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Asks the intranet check endpoint; the VPN counts as connected only when it answers with a success status.
 */
class VpnUseCase(private val vpnRepository: VpnRepository) {

    fun getVPNStatus(callBack: CallBackVpn) {
        vpnRepository.getVpnStatus().enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Any answer outside 2xx, such as a redirect or a 404, counts as not connected.
                callBack.isConnectVpn(response.isSuccessful)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // A network failure or timeout also reports not connected, so the callback always
                // gets one answer.
                callBack.isConnectVpn(false)
            }
        })
    }
}
