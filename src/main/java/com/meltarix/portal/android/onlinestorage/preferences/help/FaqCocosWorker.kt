/*
 * Fetches the configuration named faq through the shared config download worker, as periodic work.
 */
package com.meltarix.portal.android.onlinestorage.preferences.help

import android.content.Context
import androidx.work.WorkerParameters
import com.meltarix.portal.android.onlinestorage.workers.ConfigDownloadWorker
import com.meltarix.portal.android.onlinestorage.workers.enqueuePeriodic

/** Downloads the FAQ (help) configuration once a day. */
class FaqCocosWorker(context: Context, params: WorkerParameters) : ConfigDownloadWorker(context, params, "faq") {

    class Enqueuer(private val context: Context) {
        fun enqueue() {
            // 24 is the repeat period in hours, and CLOUD_FAQ_CONFIG is the unique work name.
            enqueuePeriodic<FaqCocosWorker>(context, "CLOUD_FAQ_CONFIG", 24)
        }
    }
}
