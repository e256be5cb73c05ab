package com.meltarix.portal.android.onlinestorage.workers

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.WorkerParameters

/** Downloads the app settings once a day. */
class AppSettingsCocosWorker(context: Context, params: WorkerParameters) : ConfigDownloadWorker(context, params, CONFIG_NAME) {

    class Enqueuer(private val context: Context) {
        /** With [immediately] the schedule starts anew, so the download runs now. */
        fun enqueue(immediately: Boolean) {
            val policy = if (immediately) ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE else ExistingPeriodicWorkPolicy.KEEP
            enqueuePeriodic<AppSettingsCocosWorker>(context, "CLOUD_APP_SETTINGS", 24, policy)
        }
    }

    companion object {
        const val CONFIG_NAME = "appsettings"
    }
}
