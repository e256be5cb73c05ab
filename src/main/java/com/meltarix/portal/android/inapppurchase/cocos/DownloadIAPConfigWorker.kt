/*
 * Runs the IAP configuration download as background work that waits for a network connection. The
 * Enqueuer schedules a single unique request under WORK_NAME. doWork asks the repository to
 * download and turns a false result into a retry, so WorkManager runs the download again later.
 */
package com.meltarix.portal.android.inapppurchase.cocos

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.meltarix.portal.android.inapppurchase.InAppPurchaseLibInitializer

/**
 * Downloads the IAP configuration; retried later when a download failed.
 */
class DownloadIAPConfigWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val downloaded = InAppPurchaseLibInitializer.getInAppPurchaseComponent().iapConfigRepository().download()
        // Returning retry rather than failure keeps the work pending until every configuration has
        // downloaded.
        return if (downloaded) Result.success() else Result.retry()
    }

    class Enqueuer(private val context: Context) {
        fun enqueue() {
            val request = OneTimeWorkRequestBuilder<DownloadIAPConfigWorker>()
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            // REPLACE cancels a pending or running download of the same name, so repeated enqueues
            // leave a single request.
            WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, request)
        }
    }

    companion object {
        const val WORK_NAME = "IAP_CONFIG_DOWNLOAD"
    }
}
