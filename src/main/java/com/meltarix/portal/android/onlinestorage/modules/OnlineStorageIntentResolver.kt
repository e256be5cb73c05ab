package com.meltarix.portal.android.onlinestorage.modules

import android.content.Intent
import com.meltarix.portal.android.lib.moduleintegrator.module.IntentResolver

/** The module's intent resolver: the intents of its notifications open the cloud part. */
class OnlineStorageIntentResolver : IntentResolver {
    override fun canResolve(intent: Intent) = intent.getBooleanExtra(EXTRA_OPEN_CLOUD, false)

    companion object {
        const val EXTRA_OPEN_CLOUD = "onlinestorage.openCloud"
    }
}
