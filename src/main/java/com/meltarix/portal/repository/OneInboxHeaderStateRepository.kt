package com.meltarix.portal.repository

import android.content.Context
import androidx.core.content.edit
import javax.inject.Inject

/** Whether the One Inbox categories header is expanded, per account (expanded until changed). */
class OneInboxHeaderStateRepository @Inject constructor(private val context: Context) {
    private val preferences by lazy { context.getSharedPreferences("one_inbox_header_state", Context.MODE_PRIVATE) }

    fun isExpanded(accountId: Long): Boolean = preferences.getBoolean(accountId.toString(), true)

    fun setExpanded(accountId: Long, isExpanded: Boolean) = preferences.edit { putBoolean(accountId.toString(), isExpanded) }
}
