package com.meltarix.portal.news.push

import android.content.Intent
import com.meltarix.portal.android.lib.moduleintegrator.module.Push
import com.meltarix.portal.news.preferences.NewsPreferenceManager
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Breaking-news pushes: a push stores a breaking-news attention message for the news tab, unless
 * breaking news is switched off. The news server learns the token from the request headers.
 */
class NewsPushHandler(
    private val newsPreferenceManager: NewsPreferenceManager = NewsPreferenceManager(),
) : Push {

    override val supportedFCMType = BREAKING_NEWS

    override val isFCMRequired = true

    override fun registerPush(token: String) {
        Timber.d("News push token available; it is sent with the next news request")
    }

    override fun handlePushMessage(intent: Intent) {
        if (!newsPreferenceManager.isBreakingNewsEnabled) {
            return
        }
        val id = intent.getStringExtra(EXTRA_ID)?.toIntOrNull() ?: return
        val ttlSeconds = intent.getStringExtra(EXTRA_TTL)?.toLongOrNull() ?: DEFAULT_TTL_SECONDS
        newsPreferenceManager.storeBreakingNewsAttentionMessage(id, System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(ttlSeconds))
    }

    companion object {
        const val BREAKING_NEWS = "BREAKING_NEWS"
        const val EXTRA_ID = "id"
        const val EXTRA_TTL = "ttl"
        private const val DEFAULT_TTL_SECONDS = 24 * 60 * 60L
    }
}
