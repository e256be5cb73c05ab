/*
 * Keeps the news tab's state in the private SharedPreferences file news_preferences: the
 * breaking-news switch, the selected account uuid, the installation id, and at most one
 * breaking-news message as an id and expiry pair. An instance holds nothing itself; each property
 * reads or writes the file through the application instance. Separate instances, such as those of
 * the push handler, the account event handler and the settings screen, therefore see the same
 * values. Writes use apply, which updates memory at once and writes to disk in the background.
 */
package com.meltarix.portal.news.preferences

import android.content.Context
import android.content.SharedPreferences
import com.meltarix.portal.MailApplication
import com.meltarix.portal.android.lib.moduleintegrator.module.model.AttentionMessage
import java.util.UUID

/** The news tab's stored settings and state. */
class NewsPreferenceManager {

    /**
     * Looked up on each access through the application singleton, which must exist before any
     * property is used.
     */
    private val prefs: SharedPreferences
        get() = MailApplication.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Id of this installation, made once and then kept. */
    val applicationId: String
        get() = prefs.getString(KEY_APPLICATION_ID, null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY_APPLICATION_ID, it).apply() }

    /**
     * Defaults to on when nothing was stored yet.
     */
    var isBreakingNewsEnabled: Boolean
        get() = prefs.getBoolean(KEY_BREAKING_NEWS_ENABLED, true)
        set(value) = prefs.edit().putBoolean(KEY_BREAKING_NEWS_ENABLED, value).apply()

    /** Uuid of the account last selected in the host. */
    var selectedAccountUuid: String?
        get() = prefs.getString(KEY_SELECTED_ACCOUNT, null)
        set(value) = prefs.edit().putString(KEY_SELECTED_ACCOUNT, value).apply()

    /** The stored breaking-news message, or null when none is stored. */
    val breakingNewsAttentionMessage: AttentionMessage?
        get() = if (prefs.contains(KEY_MESSAGE_ID)) {
            // Only the id and expiry are stored; the priority and the news-tab type are fixed
            // here.
            AttentionMessage(
                AttentionMessage.Priority.LOW,
                AttentionMessage.Type.NEWS_TAB,
                prefs.getInt(KEY_MESSAGE_ID, 0),
                prefs.getLong(KEY_MESSAGE_EXPIRY, 0L)
            )
        } else {
            // The id key alone decides presence; store and clear always write or remove both keys
            // together.
            null
        }

    /**
     * A new message replaces the previous one, since there is just one slot.
     */
    fun storeBreakingNewsAttentionMessage(id: Int, expiry: Long) {
        prefs.edit().putInt(KEY_MESSAGE_ID, id).putLong(KEY_MESSAGE_EXPIRY, expiry).apply()
    }

    fun clearBreakingNewsAttentionMessage() {
        prefs.edit().remove(KEY_MESSAGE_ID).remove(KEY_MESSAGE_EXPIRY).apply()
    }

    /**
     * Key names of the stored file; renaming one loses the value stored under the old name.
     */
    private companion object {
        const val PREFS_NAME = "news_preferences"
        const val KEY_APPLICATION_ID = "application_id"
        const val KEY_BREAKING_NEWS_ENABLED = "breaking_news_enabled"
        const val KEY_SELECTED_ACCOUNT = "selected_account_uuid"
        const val KEY_MESSAGE_ID = "breaking_news_message_id"
        const val KEY_MESSAGE_EXPIRY = "breaking_news_message_expiry"
    }
}
