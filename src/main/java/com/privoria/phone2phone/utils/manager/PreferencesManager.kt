/*
 * Wraps one private SharedPreferences file and exposes each app flag and the device identifier as
 * a property. A getter reads the stored value, and a setter writes the value and commits it at
 * once. clearTemp sets three of the flags back to false and leaves hasReadCGU, simAlwaysCheck,
 * dataUsageGranted and the identifier unchanged.
 */
package com.privoria.phone2phone.utils.manager

import android.content.Context
import android.content.SharedPreferences

class PreferencesManager(context: Context) {

    private val preferences: SharedPreferences = context.getSharedPreferences("com.privoria.phone2phone_preferences", Context.MODE_PRIVATE)
    /**
     * This one editor is reused for every write, and each put is followed by a commit, so no
     * change is left pending.
     */
    private val editor: SharedPreferences.Editor = preferences.edit()

    /**
     * Returns an empty string when no identifier has been stored yet.
     */
    var uniqueIdentifier: String
        get() = getString("device_unique_id")
        set(uniqueIdentifier) = addString("device_unique_id", uniqueIdentifier)

    @get:JvmName("hasReadCGU")
    var hasReadCGU: Boolean
        get() = preferences.getBoolean("pref_cgu_read", false)
        set(hasRead) = addBoolean("pref_cgu_read", hasRead)

    @set:JvmName("setIsUpdateAlreadyCheck")
    var isUpdateAlreadyCheck: Boolean
        get() = getBoolean("update_already_check", false)
        set(hasRead) = addBoolean("update_already_check", hasRead)

    @get:JvmName("hasReadHelp")
    var hasReadHelp: Boolean
        get() = getBoolean("pref_help_read", false)
        set(hasRead) = addBoolean("pref_help_read", hasRead)

    var accessGranted: Boolean
        get() = getBoolean("pref_auth_code", false)
        set(hasAccess) = addBoolean("pref_auth_code", hasAccess)

    var simAlwaysCheck: Boolean
        get() = getBoolean("sim_always_check", false)
        set(simAlwaysCheck) = addBoolean("sim_always_check", simAlwaysCheck)

    /**
     * Unlike the other flags, this one defaults to true when it has never been set.
     */
    var dataUsageGranted: Boolean
        get() = getBoolean("pref_user_data", true)
        set(hasAccess) = addBoolean("pref_user_data", hasAccess)

    fun addBoolean(name: String, value: Boolean) {
        editor.putBoolean(name, value)
        // commit writes synchronously on the calling thread and returns whether it succeeded; that
        // result is ignored here.
        editor.commit()
    }

    fun getBoolean(name: String, defaultValue: Boolean): Boolean {
        return preferences.getBoolean(name, defaultValue)
    }

    private fun addString(name: String, value: String) {
        editor.putString(name, value)
        editor.commit()
    }

    private fun getString(name: String): String {
        return preferences.getString(name, "") ?: ""
    }

    fun clearTemp(){
        hasReadHelp = false
        accessGranted = false
        isUpdateAlreadyCheck = false
    }

}
