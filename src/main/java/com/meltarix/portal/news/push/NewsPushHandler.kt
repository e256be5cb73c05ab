/*
 * Handles FCM pushes of type BREAKING_NEWS, which the messaging service routes here by
 * supportedFCMType. handlePushMessage reads the id, ttl, title and text extras and stores one
 * attention message with an expiry through NewsPreferenceManager. It then posts a notification on
 * the news channel under that id. The breaking-news switch in the same preferences gates both
 * whether push is required and each message.
 */
package com.meltarix.portal.news.push

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.meltarix.portal.MailApplication
import com.meltarix.portal.android.lib.moduleintegrator.module.Push
import com.meltarix.portal.news.NewsIntentResolver
import com.meltarix.portal.news.preferences.NewsPreferenceManager
import com.meltarix.portal.notifications.NotificationChannelManager
import de.web.mobile.android.mail.R
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Breaking-news pushes: a push stores a breaking-news attention message for the news tab and posts
 * its notification, whose tap opens the news tab, unless breaking news is switched off. The news
 * server learns the token from the request headers.
 */
class NewsPushHandler(
    private val newsPreferenceManager: NewsPreferenceManager = NewsPreferenceManager(),
) : Push {

    /**
     * Matched against the type entry of the push data.
     */
    override val supportedFCMType = BREAKING_NEWS

    /** Push is needed only while breaking news is switched on. */
    override val isFCMRequired get() = newsPreferenceManager.isBreakingNewsEnabled

    /**
     * Only logs; the token is not kept here.
     */
    override fun registerPush(token: String) {
        Timber.d("News push token available; it is sent with the next news request")
    }

    override fun handlePushMessage(intent: Intent) {
        // Checked per message, so a push that arrives after the switch is turned off is dropped.
        if (!newsPreferenceManager.isBreakingNewsEnabled) {
            return
        }
        // A missing or non-numeric id drops the push before anything is stored or shown.
        val id = intent.getStringExtra(EXTRA_ID)?.toIntOrNull() ?: return
        // A missing or unparsable ttl falls back to one day; ttl "3600" gives an expiry of now
        // plus 3,600,000 ms.
        val ttlSeconds = intent.getStringExtra(EXTRA_TTL)?.toLongOrNull() ?: DEFAULT_TTL_SECONDS
        newsPreferenceManager.storeBreakingNewsAttentionMessage(id, System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(ttlSeconds))
        val context = MailApplication.instance
        // The app's own launch intent with the open-news extra, so NewsIntentResolver claims it.
        // If no launch intent exists, the notification has no tap action. The id as request code
        // keeps one PendingIntent per id, and FLAG_UPDATE_CURRENT refreshes its extras.
        val openNews = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?.putExtra(NewsIntentResolver.EXTRA_OPEN_NEWS, true)
            ?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            ?.let { PendingIntent.getActivity(context, id, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT) }
        // Title and text come straight from the extras and may be null.
        val notification = NotificationCompat.Builder(context, NotificationChannelManager.NEWS_NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_single)
            .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
            .setContentText(intent.getStringExtra(EXTRA_TEXT))
            .setContentIntent(openNews)
            .setAutoCancel(true)
            .build()
        // A push with an id that is already shown replaces that notification.
        context.getSystemService(NotificationManager::class.java).notify(id, notification)
    }

    companion object {
        const val BREAKING_NEWS = "BREAKING_NEWS"
        const val EXTRA_ID = "id"
        const val EXTRA_TTL = "ttl"
        const val EXTRA_TITLE = "title"
        const val EXTRA_TEXT = "text"
        private const val DEFAULT_TTL_SECONDS = 24 * 60 * 60L
    }
}
