package com.trimble.data

import java.util.prefs.Preferences

interface PrefUtilsInterface {
    fun getStringPref(key: String, default: String): String

    fun setPref(key: String, value: String)
}

enum class PreferenceType {
    GLOBAL,
}

/** Preferences kept by `java.util.prefs`, one node for each [PreferenceType], so they outlive the run. */
class PrefUtilsJvm(type: PreferenceType) : PrefUtilsInterface {
    private val preferences = Preferences.userNodeForPackage(PrefUtilsJvm::class.java).node(type.name)

    override fun getStringPref(key: String, default: String): String = preferences.get(key, default)

    override fun setPref(key: String, value: String) {
        preferences.put(key, value)
        preferences.flush()
    }
}
