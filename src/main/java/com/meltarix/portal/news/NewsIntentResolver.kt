package com.meltarix.portal.news

import android.content.Intent
import com.meltarix.portal.android.lib.moduleintegrator.module.IntentResolver

/** The news module's intent resolver: the intents of its breaking-news notifications open the news tab. */
class NewsIntentResolver : IntentResolver {
    override fun canResolve(intent: Intent) = intent.getBooleanExtra(EXTRA_OPEN_NEWS, false)

    companion object {
        const val EXTRA_OPEN_NEWS = "news.openNews"
    }
}
