/*
 * Registers the single transfers notification channel, with a localized name and low importance so
 * its notifications make no sound.
 */
package com.meltarix.portal.android.onlinestorage.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.meltarix.portal.android.onlinestorage.module.R
import javax.inject.Inject

/** The module's notification channels. */
class ModuleNotificationManager @Inject constructor(private val context: Context) {

    fun createChannels() {
        // Notification channels exist only from API 26, so older versions skip this.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
            NotificationChannel(
                CHANNEL_TRANSFERS,
                context.getString(R.string.cloud_notification_channel_transfers),
                NotificationManager.IMPORTANCE_LOW
            )
        )
    }

    companion object {
        /**
         * Channel id shared with the notification builder, so both must use the same value.
         */
        const val CHANNEL_TRANSFERS = "cloud_transfers"
    }
}
