/*
 * Builds the notification shown while file transfers run in the background. It is ongoing, alerts
 * only once, and goes on the transfers channel. A tap reopens the app's launch activity with an
 * extra that asks it to open the cloud part. On Android 8 and later the channel must already have
 * been created by ModuleNotificationManager.
 */
package com.meltarix.portal.android.onlinestorage.notifications

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.modules.OnlineStorageIntentResolver
import javax.inject.Inject

/** Builds the notifications of file transfers. */
class FileNotificationManager @Inject constructor(private val context: Context) {

    /** The ongoing notification shown while transfers run in the background; a tap opens the host on the cloud part. */
    fun buildBackgroundInfoNotification(title: String, text: String): Notification =
        NotificationCompat.Builder(context, ModuleNotificationManager.CHANNEL_TRANSFERS)
            .setSmallIcon(R.drawable.cloud_notification_icon)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(openCloudIntent())
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()

    /**
     * Returns null when the package has no launch intent, and the notification then has no tap
     * action. CLEAR_TOP with SINGLE_TOP reuses an existing launch activity instead of stacking a
     * new one. UPDATE_CURRENT swaps in fresh extras on the request-code-0 PendingIntent.
     */
    private fun openCloudIntent(): PendingIntent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
        ?.putExtra(OnlineStorageIntentResolver.EXTRA_OPEN_CLOUD, true)
        ?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        ?.let { PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT) }
}
