/*
 * Assigns the user a persistent bucket from 1 to 100, stored in shared preferences under
 * user_group so every later call returns the same number.
 */
package com.lormeren.analyticsbroker

import com.lormeren.analyticsbroker.utils.SharedPreferenceHandler
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.log.Logger

object ManagerUserGroup {
    private val logger: Logger = Logger.getLogger("analyticsbroker", javaClass.name)
    private var sharedPreferenceHandler: SharedPreferenceHandler =
        SharedPreferenceHandler.newInstance(AppEngine.instance().applicationContext)

    fun getUserGroup(): Int {
        val interval: Int = sharedPreferenceHandler.getInt("user_group")
        // Only a positive stored value counts as cached; zero or below triggers a fresh draw.
        if(interval > 0) {
            logger.verbose("Cached UserGroup  found on sharedPreferences: "
                    .plus(sharedPreferenceHandler.getInt("user_group")))
            return sharedPreferenceHandler.getInt("user_group")
        }else{
            // Shuffling 1..100 and taking the last element picks one value uniformly, e.g. 37,
            // which is saved and then read back.
            val number: Int = (1..100).shuffled().last()
            sharedPreferenceHandler.saveInt("user_group", number)
            logger.verbose("Cached UserGroup  not found, generating Random interval 1 in 100: "
                    .plus(sharedPreferenceHandler.getInt("user_group")))
        }
        return sharedPreferenceHandler.getInt("user_group")

    }
}
