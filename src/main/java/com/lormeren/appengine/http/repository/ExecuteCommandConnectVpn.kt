/*
 * Checks VPN connectivity by running the system ping binary once against a fixed host and treating
 * exit code 0 as connected. pingNew runs the check on the IO dispatcher in GlobalScope and always
 * reports through the callback, sending false when an exception occurs. ping runs the check on the
 * calling thread, calls the callback only when the process finishes and also returns the result.
 */
package com.lormeren.appengine.http.repository

import android.content.Context
import android.net.ConnectivityManager

import com.lormeren.appengine.http.usecase.CallBackVpn
import com.lormeren.appengine.log.Logger

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ExecuteCommandConnectVpn {
    internal val logger = Logger.getLogger("AppEngine [Logger]", javaClass.simpleName)

    fun pingNew(callBack: CallBackVpn) {
        GlobalScope.launch(Dispatchers.IO) {
            println("executeCommand")
            val runtime = Runtime.getRuntime()
            try {
                val pingCmd = "/system/bin/ping -c 1 test-server.example"
                val ipProcess = runtime.exec(pingCmd)
                // waitFor blocks the current thread until the ping process exits; a nonzero exit
                // code means no reply or an error.
                val exitValue = ipProcess.waitFor()
                println(" mExitValue $exitValue")
                logger.verbose("mExitValue = ${exitValue == 0}")
                callBack.isConnectVpn(exitValue == 0)
            } catch (e: InterruptedException) {
                e.printStackTrace()
                println(" Exception:$e")
                callBack.isConnectVpn(false)
            } catch (e: IOException) {
                e.printStackTrace()
                println(" Exception:$e")
                callBack.isConnectVpn(false)
            }

        }
    }

    /**
     * Blocks the caller for the whole ping. If an exception occurs, the callback is not called and
     * false is returned.
     */
    fun ping(callBack: CallBackVpn): Boolean {
        println("executeCommand")
        val runtime = Runtime.getRuntime()
        try {
            val pingCmd = "/system/bin/ping -c 1 test-server.example"
            val ipProcess = runtime.exec(pingCmd)
            val exitValue = ipProcess.waitFor()
            println(" mExitValue $exitValue")
            logger.verbose("mExitValue = ${exitValue == 0}")
            callBack.isConnectVpn(exitValue == 0)
            return (exitValue == 0)

        } catch (e: InterruptedException) {
            e.printStackTrace()
            println(" Exception:$e")
        } catch (e: IOException) {
            e.printStackTrace()
            println(" Exception:$e")
        }
        return false
    }

    private fun isNetworkConnected(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // activeNetworkInfo is null when no network is active, which counts as not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

    private fun getNetworkType(context: Context): String {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val nw = connectivityManager.activeNetworkInfo
        // When there is no active network, toString on the null typeName yields the text "null".
        return nw?.typeName.toString()
    }
}
