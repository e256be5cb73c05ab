package com.meltarix.portal.modules

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.meltarix.portal.android.lib.moduleintegrator.host.HostLockScreen
import com.meltarix.portal.ui.LockActivity
import java.security.MessageDigest

/**
 * The app's PIN lock. It is configured once a PIN (kept as its SHA-256 hash) is stored; a locked
 * app shows the lock screen until the PIN is entered.
 */
class AppLockScreen(context: Context) : HostLockScreen {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    override val isLockConfigured: Boolean
        get() = prefs.contains(KEY_PIN_HASH)

    val isLocked: Boolean
        get() = isLockConfigured && prefs.getBoolean(KEY_LOCKED, false)

    override fun lockApp() {
        prefs.edit().putBoolean(KEY_LOCKED, isLockConfigured).apply()
    }

    override fun callLockScreen(activity: Activity) {
        activity.startActivity(Intent(activity, LockActivity::class.java))
    }

    /** Unlocks the app when [pin] is the stored PIN. */
    fun unlock(pin: String): Boolean {
        val matches = isLockConfigured && prefs.getString(KEY_PIN_HASH, null) == hash(pin)
        if (matches) {
            prefs.edit().putBoolean(KEY_LOCKED, false).apply()
        }
        return matches
    }

    companion object {
        const val PREFS_NAME = "app_lock"
        const val KEY_PIN_HASH = "pin_hash"
        private const val KEY_LOCKED = "locked"

        fun hash(pin: String): String =
            MessageDigest.getInstance("SHA-256").digest(pin.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
