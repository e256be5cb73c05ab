/*
 * Retries failed transfers every 4 hours, when a connection exists. doWork gets the transfer queue
 * helper from the application component, requeues failed transfers and starts the queue. Enqueuer
 * starts and cancels the schedule through the shared WORK_NAME.
 */
package com.meltarix.portal.android.onlinestorage.workers

import android.content.Context
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider

/** Every few hours puts failed transfers back into the queue and starts them. */
class UploadQueueRetryingWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val transferQueueHelper = ComponentProvider.getApplicationComponent().getTransferQueueHelper()
        // Failures are requeued before the start, so the same run picks them up.
        transferQueueHelper.retryFailedTransfers()
        transferQueueHelper.startTransfers()
        return Result.success()
    }

    class Enqueuer(private val context: Context) {
        fun enqueue() {
            // Runs every 4 hours, with the default network requirement and the KEEP policy.
            enqueuePeriodic<UploadQueueRetryingWorker>(context, WORK_NAME, 4)
        }

        /**
         * Uses the same WORK_NAME as enqueue, so only this schedule is removed.
         */
        fun cancel() {
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
        }
    }

    companion object {
        const val WORK_NAME = "CLOUD_UPLOAD_RETRY"
    }
}
