/*
 * Builds a Retrofit client for the intranet host, with Gson conversion and an OkHttp client whose
 * timeouts are all one second. It also checks whether a fixed host name resolves through DNS.
 */
package com.lormeren.appengine.http

import com.lormeren.appengine.configuration.EnvironmentManager
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class NetworkUtils {

    companion object {
        fun getRetrofitInstance(): Retrofit {
            // The "/" is appended because Retrofit rejects base URLs that do not end in a slash.
            val builder: Retrofit.Builder = Retrofit.Builder()
                    .baseUrl(EnvironmentManager.intranetHost() + "/")
                    .client(createOkHttp())
                    .addConverterFactory(GsonConverterFactory.create())

            return builder.build()
        }

        private fun createOkHttp(): OkHttpClient {
            val clientbuilder = OkHttpClient.Builder()
            // The connect, read and write phases each fail after one second, so a slow server
            // shows up as a timeout error.
            clientbuilder.readTimeout(1, TimeUnit.SECONDS)
            clientbuilder.connectTimeout(1, TimeUnit.SECONDS)
            clientbuilder.writeTimeout(1, TimeUnit.SECONDS)
            return clientbuilder.build()
        }

        fun isDNSReachable(): Boolean {
            var reachable = false
            try {
                // Reachable here means only that the name resolved; getByName throws
                // UnknownHostException when it cannot, which leaves the result false.
                val inetAddress = InetAddress.getByName("test-server.example")
                if (inetAddress != null) reachable = true
            } catch (e: UnknownHostException) {
                //no-op
            }
            return reachable
        }
    }
}
