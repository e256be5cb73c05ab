package com.meltarix.portal.android.onlinestorage.config

import android.content.SharedPreferences
import com.meltarix.portal.android.onlinestorage.workers.AppSettingsCocosWorker
import javax.inject.Inject

/** The configuration documents downloaded from the server. */
class AppSettingsPreferences @Inject constructor(private val prefs: SharedPreferences) {

    /** True once the app settings were downloaded. */
    val appConfigDownloaded: Boolean
        get() = getConfig(AppSettingsCocosWorker.CONFIG_NAME) != null

    fun saveConfig(name: String, content: String) {
        prefs.edit().putString("config.$name", content).apply()
    }

    fun getConfig(name: String): String? = prefs.getString("config.$name", null)
}
