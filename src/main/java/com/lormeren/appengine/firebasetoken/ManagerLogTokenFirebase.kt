/*
 * Asynchronously fetches the current Firebase Cloud Messaging registration token and writes it, or
 * the failure message, to the verbose log. Nothing is logged unless AppEngine reports isIntranet.
 */
package com.lormeren.appengine.firebasetoken

import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.log.Logger
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging

object ManagerLogTokenFirebase {
    private val logger = Logger.getLogger(this.toString(), this.javaClass.name)

    fun infoTokenLogger() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                if (AppEngine.instance().isIntranet)
                    logger.verbose("Fetching FCM registration token failed", task.exception?.message)

                // Returning here keeps task.result from being read on a failed task, where it
                // would throw.
                return@OnCompleteListener
            }

            // Get new FCM registration token
            val token = task.result

            if (AppEngine.instance().isIntranet)
                logger.verbose("Firebase Token: $token")

        })
    }
}
