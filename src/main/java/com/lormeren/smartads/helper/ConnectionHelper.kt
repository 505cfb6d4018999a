/*
 * Classifies the device's current network as offline, mobile, Wi-Fi or undefined. connectionType
 * asks ConnectivityManager, through a stored context, for the active network and yields an Int
 * code. connectionStatus maps that code onto the ConnectionStatus enum and falls back to
 * UNDEFINED_NETWORK if the lookup throws a RuntimeException. Init supplies the context. If it was
 * never called, the first query borrows the application context of AdTypeManager's activity and
 * keeps it.
 */
package com.lormeren.smartads.helper

import android.content.Context
import android.net.ConnectivityManager
import com.lormeren.smartads.adtype.AdTypeManager

object ConnectionHelper {
    const val NO_NETWORK = -1
    const val MOBILE_NETWORK = 1
    const val WIFI_NETWORK = 2

    private var context: Context? = null

    fun Init(context: Context) {
        this.context = context
    }

    val connectionStatus: ConnectionStatus
        get() {
            var connectionStatus: ConnectionStatus
            try {
                connectionStatus = ConnectionStatus.fromValue(connectionType)
            } catch (e: RuntimeException) {
                connectionStatus = ConnectionStatus.UNDEFINED_NETWORK
                e.printStackTrace()
            }

            return connectionStatus
        }

    val connectionType: Int
        get() {
            var connType = NO_NETWORK

            if (context == null) {
                // The fallback context is stored in the field, so later calls reuse it. If no
                // activity is available either, the context stays null and the result stays
                // NO_NETWORK.
                context = AdTypeManager.instance?.activity?.applicationContext
            }

            context?.let {
                val connectivityManager = it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                val activeNetwork = connectivityManager.activeNetworkInfo
                // A network that is present but neither connected nor connecting is reported as
                // NO_NETWORK.
                if (activeNetwork != null && activeNetwork.isConnectedOrConnecting) {
                    // Only TYPE_MOBILE counts as mobile. Every other connected type is reported as
                    // WIFI_NETWORK.
                    connType = when (activeNetwork.type) {
                        ConnectivityManager.TYPE_MOBILE -> MOBILE_NETWORK
                        else -> WIFI_NETWORK
                    }
                }
            }
            return connType
        }

    enum class ConnectionStatus(val constValue: Int, val logValue: String) {

        OFFLINE(ConnectionHelper.NO_NETWORK, "offline"),
        /**
         * connectionType never returns 0, so this status comes only from fromValue's fallback or
         * from the exception path in connectionStatus.
         */
        UNDEFINED_NETWORK(0, "undefined"),
        MOBILE_NETWORK(ConnectionHelper.MOBILE_NETWORK, "wan"),
        WIFI_NETWORK(ConnectionHelper.WIFI_NETWORK, "wifi");

        companion object {

            fun fromValue(value: Int): ConnectionStatus {
                return if (value == MOBILE_NETWORK.constValue) {
                    MOBILE_NETWORK
                } else if (value == WIFI_NETWORK.constValue) {
                    WIFI_NETWORK
                } else if (value == OFFLINE.constValue) {
                    OFFLINE
                } else {
                    UNDEFINED_NETWORK
                }
            }
        }
    }
}
