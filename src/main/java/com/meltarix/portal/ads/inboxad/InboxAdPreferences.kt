package com.meltarix.portal.ads.inboxad

import android.content.Context
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * When the inbox ads of an account and targeting section may be downloaded again, and how old ads
 * are cleaned up.
 */
class InboxAdPreferences @Inject constructor(context: Context) {

    private val prefs = context.getSharedPreferences("inbox_ad_preferences", Context.MODE_PRIVATE)

    private fun key(accountUuid: String, targetingSection: String?) = "timeout_${accountUuid}_${targetingSection ?: "inbox"}"

    fun getInboxAdTimeOut(accountUuid: String, targetingSection: String?): Long =
        prefs.getLong(key(accountUuid, targetingSection), 0L)

    /** The next download is allowed one refresh interval after the download made at [timeMillis]. */
    fun saveInboxAdTimeout(accountUuid: String, timeMillis: Long, targetingSection: String?) {
        val interval = prefs.getLong(KEY_REFRESH_INTERVAL, DEFAULT_REFRESH_INTERVAL)
        prefs.edit().putLong(key(accountUuid, targetingSection), timeMillis + interval).apply()
    }

    fun canDeleteOldInboxAdIfResponseIsEmpty(): Boolean = prefs.getBoolean(KEY_DELETE_OLD_ON_EMPTY, true)

    val oldInboxAdDeletionTimeOut: Long
        get() = prefs.getLong(KEY_DELETION_TIMEOUT, DEFAULT_DELETION_TIMEOUT)

    companion object {
        const val KEY_REFRESH_INTERVAL = "refresh_interval"
        const val KEY_DELETE_OLD_ON_EMPTY = "delete_old_on_empty"
        const val KEY_DELETION_TIMEOUT = "old_ad_deletion_timeout"
        val DEFAULT_REFRESH_INTERVAL = TimeUnit.MINUTES.toMillis(30)
        val DEFAULT_DELETION_TIMEOUT = TimeUnit.DAYS.toMillis(1)
    }
}
