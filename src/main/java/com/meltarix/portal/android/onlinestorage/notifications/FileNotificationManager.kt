package com.meltarix.portal.android.onlinestorage.notifications

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import com.meltarix.portal.android.onlinestorage.module.R
import javax.inject.Inject

/** Builds the notifications of file transfers. */
class FileNotificationManager @Inject constructor(private val context: Context) {

    /** The ongoing notification shown while transfers run in the background. */
    fun buildBackgroundInfoNotification(title: String, text: String): Notification =
        NotificationCompat.Builder(context, ModuleNotificationManager.CHANNEL_TRANSFERS)
            .setSmallIcon(R.drawable.cloud_notification_icon)
            .setContentTitle(title)
            .setContentText(text)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()
}
