package com.meltarix.portal.modules

import android.content.Context
import javax.inject.Inject

/** Stored switches for the modules' attention messages. */
class AttentionMessageSharedPreferences @Inject constructor(context: Context) {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** In debug badge mode the news tab shows a fresh attention message on every request. */
    fun getDebugNewsBadgeMode(): Boolean = prefs.getBoolean(KEY_DEBUG_NEWS_BADGE_MODE, false)

    companion object {
        const val PREFS_NAME = "attention_messages"
        const val KEY_DEBUG_NEWS_BADGE_MODE = "debug_news_badge_mode"
    }
}
