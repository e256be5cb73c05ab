/*
 * Periodic work that runs only when auto upload is on and an auto-backup account is set. It takes
 * the media not yet handled and passes them to the bulk uploader, on the shared cancellable
 * executor, aimed at a fixed folder. It is scheduled hourly under one unique work name, which
 * cancel removes.
 */
package com.meltarix.portal.android.onlinestorage.workers

import android.content.Context
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.transfer.service.BulkUploadEnqueuer

/** Every hour queues the photos added since the last run for upload into the auto-backup account. */
class AutoUploadWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val component = ComponentProvider.getApplicationComponent()
        val autoUploadManager = component.getAutoUploadManager()
        val accountId = component.getOnlineStorageAccountManager().autobackupAccountId
        // If either condition fails, the run does nothing.
        if (autoUploadManager.isAutoUploadEnabled && accountId != null) {
            val sources = autoUploadManager.takeNewMedia()
            if (sources.isNotEmpty()) {
                BulkUploadEnqueuer.startAsyncUpload(
                    component.getCancellableExecutor(), applicationContext, AUTO_UPLOAD_FOLDER, sources, true, accountId
                )
            }
        }
        // Success is returned even when nothing was queued, so the next run simply waits for the
        // next period.
        return Result.success()
    }

    class Enqueuer(private val context: Context) {
        fun enqueue() {
            enqueuePeriodic<AutoUploadWorker>(context, WORK_NAME, 1)
        }

        fun cancel() {
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
        }
    }

    companion object {
        const val WORK_NAME = "CLOUD_AUTO_UPLOAD"
        /**
         * Remote folder path that the new media are uploaded into.
         */
        const val AUTO_UPLOAD_FOLDER = "/Auto upload"
    }
}
