/*
 * Checks, once, which of a fixed set of permissions this app may use, and logs the ones it may
 * not. registerCallBack first installs the instance as the app-op noted callback on the main
 * executor, then runs validationPermission. validationPermission notes the app op behind each
 * permission and logs a message when the returned mode is ignored or errored. The three callback
 * overrides do nothing, so all reporting comes from those returned modes. Messages are written
 * only when AppEngine.instance().isIntranet is true.
 */
package com.lormeren.appengine

import android.Manifest
import android.app.AppOpsManager
import android.app.AsyncNotedAppOp
import android.app.SyncNotedAppOp
import android.content.Context
import android.os.Binder
import android.os.Build
import androidx.annotation.RequiresApi
import com.lormeren.appengine.log.Logger

class AuditInfo(val context: Context, val isIntranet: Boolean = false):
    AppOpsManager.OnOpNotedCallback() {
    @RequiresApi(api = Build.VERSION_CODES.R)
    fun registerCallBack() {
        // The annotation only warns at compile time, and this runtime check keeps both calls off
        // devices older than API 30.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val appOpsManager = context.getSystemService(AppOpsManager::class.java)
            // Registered before the checks run, so ops noted by the loop below are delivered to
            // this callback on the main thread.
            appOpsManager.setOnOpNotedCallback(
                context.applicationContext.mainExecutor,
                this
            )
            validationPermission()
        }
    }

    /**
     * Notes are received but ignored; reporting comes only from the mode returned by noteOpNoThrow.
     */
    override fun onNoted(syncNotedAppOp: SyncNotedAppOp) {}
    override fun onSelfNoted(syncNotedAppOp: SyncNotedAppOp) {}
    override fun onAsyncNoted(asyncNotedAppOp: AsyncNotedAppOp) {}

    private fun validationPermission() {
        val appOpsManager  = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // Permissions that map to no app op are skipped in the loop rather than failing.
        val permissions = arrayListOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCOUNT_MANAGER,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NOTIFICATION_POLICY,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.ACCESS_MEDIA_LOCATION,
            Manifest.permission.CAPTURE_AUDIO_OUTPUT,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.LOADER_USAGE_STATS,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE
        )

        // POST_NOTIFICATIONS exists only from API 33, so it is added just there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS)
        }

        for (permission in permissions) {
            val op = AppOpsManager.permissionToOp(permission)
            if (op != null) {
                // noteOpNoThrow returns a mode instead of throwing SecurityException. The
                // attribution tag is "attribution" followed by the op name.
                val mode: Int = appOpsManager.noteOpNoThrow(op , Binder.getCallingUid(), context.opPackageName, "attribution$op", null)

                // MODE_ALLOWED and any mode not listed here, such as MODE_DEFAULT, produce no log
                // entry.
                when (mode) {
                    AppOpsManager.MODE_ALLOWED -> {
                    } AppOpsManager.MODE_IGNORED -> {
                        logPrivateDataAccess(op, "", "permission registered in the manifest and not authorized")
                    }
                    AppOpsManager.MODE_ERRORED-> {
                        logPrivateDataAccess(op, "", "Exception Access Error")
                    }
                }
            }
        }
    }

    /**
     * Both callers pass an empty attributionTag, so that part of the message is always blank.
     */
    private fun logPrivateDataAccess(operation: String, attributionTag: String, status: String) {
        if(AppEngine.instance().isIntranet) {
            val message = "Private data accessed. Operation: $operation Attribution Tag:$attributionTag\nStatus: $status"
            logger.verbose(message)
        }
    }

    /**
     * Property initializers run during construction, so the logger is ready before
     * registerCallBack can be called.
     */
    private val logger = Logger.getLogger("AppEngine", AppEngineApplication::class.java.name)
}
