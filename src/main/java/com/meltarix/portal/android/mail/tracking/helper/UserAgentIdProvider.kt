package com.meltarix.portal.android.mail.tracking.helper

import android.content.Context
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

/** A random id of this installation, created once and kept in the preferences. */
@Singleton
class UserAgentIdProvider @Inject constructor(private val context: Context) {

    @Synchronized
    fun getUserAgentId(): String {
        val prefs = context.getSharedPreferences("tracking_prefs", Context.MODE_PRIVATE)
        return prefs.getString(KEY, null) ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY, it).apply() }
    }

    private companion object {
        const val KEY = "user_agent_id"
    }
}
