/*
 * Creates one high-importance security notification channel per account. The adapter checks the
 * UUID and supplies the account's channel group, and the system NotificationManager then registers
 * the channel.
 */
package com.meltarix.portal.android.securityverification.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import com.meltarix.portal.android.securityverification.SecurityVerificationModuleAdapter
import de.web.mobile.android.mail.R
import javax.inject.Inject

/** Notification channel for the security alerts of an account, placed in the account's group. */
class SecurityNotificationManager @Inject constructor(
    private val context: Context,
    private val moduleAdapter: SecurityVerificationModuleAdapter,
) {
    fun createSecurityNotificationChannel(accountUuid: String) {
        // An invalid UUID simply yields no channel; nothing is thrown.
        if (!moduleAdapter.isUuidValid(accountUuid)) return
        val channel = NotificationChannel(
            "security_$accountUuid",
            context.getString(R.string.security_notification_channel_name),
            NotificationManager.IMPORTANCE_HIGH,
        )
        channel.group = moduleAdapter.getNotificationChannelGroupIdForAccount(accountUuid)
        // !! throws if the NotificationManager service cannot be obtained.
        context.getSystemService(NotificationManager::class.java)!!.createNotificationChannel(channel)
    }
}
