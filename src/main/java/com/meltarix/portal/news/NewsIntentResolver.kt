package com.meltarix.portal.news

import android.content.Intent
import com.meltarix.portal.android.lib.moduleintegrator.module.IntentResolver

/** The news module resolves no intents of its own. */
class NewsIntentResolver : IntentResolver {
    override fun canResolve(intent: Intent) = false
}
