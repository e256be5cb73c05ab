/*
 * Posts a notification through the system service only while the user allows the app's
 * notifications; otherwise the notification is dropped and callers do not need to check.
 */
package com.meltarix.portal.android.onlinestorage.mediabackup.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationManagerCompat
import javax.inject.Inject

/** Posts notifications, unless the user turned the app's notifications off. */
class NotificationManagerProxy @Inject constructor(private val context: Context) {

    fun notify(tag: String?, id: Int, notification: Notification) {
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            // A later call with the same tag and id replaces the earlier notification. If the
            // service is not available, nothing is posted.
            context.getSystemService(NotificationManager::class.java)?.notify(tag, id, notification)
        }
    }
}
