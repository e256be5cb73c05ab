/*
 * Runs pending downloads as a WorkManager coroutine worker that is always enqueued under one
 * unique work name, so each new request replaces the previous one under that name. The injected
 * Downloader does the transfer work and supplies the notification id, title and text. Through a
 * callback, it can read this worker's stopped state and end early. Two enqueuers build the
 * one-time requests. The instant one requires only a connected network and skips enqueuing while a
 * run is in progress. The restricted one adds a network type, charging and a start delay, and
 * always replaces.
 */
package com.meltarix.portal.android.onlinestorage.transfer.service

import android.annotation.SuppressLint
import android.app.ForegroundServiceStartNotAllowedException
import android.content.Context
import android.os.Build
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.mediabackup.notification.NotificationManagerProxy
import com.meltarix.portal.android.onlinestorage.notifications.FileNotificationManager
import com.meltarix.portal.android.onlinestorage.service.ServiceStarter
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Worker that executes the pending downloads.
 *
 * This Class should be instantiated from the [DownloadWorker.InstantEnqueuer] or [DownloadWorker.RestrictedEnqueuer].
 * For user initiated downloads, the [DownloadWorker.InstantEnqueuer] should be used. For background jobs that wait for
 * charging etc, the [DownloadWorker.RestrictedEnqueuer] should be used.
 */
class DownloadWorker internal constructor(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(
    context,
    workerParams
) {
    @Inject
    lateinit var downloader: Downloader

    @Inject
    lateinit var fileNotificationManager: FileNotificationManager

    @Inject
    lateinit var notificationManagerProxy: NotificationManagerProxy

    companion object {
        internal const val WORK_NAME = "CLOUD_DOWNLOAD"
    }

    init {
        // Injection runs in the constructor, so the lateinit fields are set before WorkManager
        // calls getForegroundInfo or doWork; reading them earlier would throw.
        ComponentProvider.getApplicationComponent().inject(this)
    }

    /*
     * Create a ForegroundInfo object for the Foreground notification.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        val id = downloader.foregroundNotificationId
        val notification = fileNotificationManager.buildBackgroundInfoNotification(downloader.notificationTitle, downloader.notificationText)

        return ForegroundInfo(id, notification)
    }

    override suspend fun doWork(): Result {
        startForegroundOrJustShowNotification()

        // The anonymous callback gives the Downloader a live view of this worker's isStopped flag,
        // so it can poll it and stop when WorkManager cancels or replaces the work.
        downloader.executePendingDownloads(object : WorkerStoppedCallback {
            override fun isStopped(): Boolean {
                return this@DownloadWorker.isStopped
            }
        })
        // Success is reported whatever the downloader did; no retry is requested here.
        return Result.success()
    }

    /**
     * Runs the work in foreground only when the app is in foreground on devices below Android S;
     * otherwise just shows the notification.
     */
    @SuppressLint("NewApi")
    private suspend fun startForegroundOrJustShowNotification() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ServiceStarter.isAppInForeground()) {
            try {
                setForeground(getForegroundInfo())
            } catch (e: ForegroundServiceStartNotAllowedException) {
                // Not expected since we believe the app is in foreground; if the state flickered, we'd want to know.
                CrashInfo.submitHandledCrash(e, "Cant start foreground service, even though we believe app is foreground.")
            }
        } else {
            val info = getForegroundInfo()
            // The plain notification reuses the foreground info's id, which comes from
            // downloader.foregroundNotificationId, with a null tag.
            notificationManagerProxy.notify(null, info.notificationId, info.notification)
        }
    }

    class InstantEnqueuer(
        private val context: Context
    ) {
        fun enqueue() {
            val myConstraints: Constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val downloadWorkRequest: OneTimeWorkRequest =
                OneTimeWorkRequestBuilder<DownloadWorker>()
                    .setConstraints(myConstraints)
                    .build()
            val wm = WorkManager.getInstance(context)
            // A running worker is left alone because REPLACE would cancel it mid-download. Only
            // RUNNING counts, so a request still waiting, such as a restricted one held back for
            // charging, is replaced by this unconstrained one.
            if (!isWorkRunning(wm)) {
                wm.enqueueUniqueWork(
                    DownloadWorker.WORK_NAME,
                    ExistingWorkPolicy.REPLACE,
                    downloadWorkRequest
                )
            }
        }

        private fun isWorkRunning(workManager: WorkManager): Boolean {
            var isRunning = false
            try {
                // get() blocks the calling thread until WorkManager answers. Any exception leaves
                // isRunning false, so the request is then enqueued.
                isRunning = workManager.getWorkInfosForUniqueWork(WORK_NAME).get().any { it.state == WorkInfo.State.RUNNING }
            } catch (ignore: Exception) {
            }
            return isRunning
        }
    }

    class RestrictedEnqueuer(
        private val context: Context
    ) {
        fun enqueue(requiredNetworkType: NetworkType, isChargingRequired: Boolean, afterMillis: Long) {
            CrashInfo.addBreadcrumb(GenericBreadcrumb("Scheduling: $WORK_NAME", "jobs"))
            val myConstraints: Constraints = Constraints.Builder()
                .setRequiredNetworkType(requiredNetworkType)
                .setRequiresCharging(isChargingRequired)
                .build()
            // Example: afterMillis 60000 with charging required and UNMETERED gives a run no
            // sooner than one minute after enqueueing, and only while the device charges and has
            // an unmetered network.
            val downloadWorkRequest: OneTimeWorkRequest =
                OneTimeWorkRequestBuilder<DownloadWorker>()
                    .setInitialDelay(afterMillis, TimeUnit.MILLISECONDS)
                    .setConstraints(myConstraints)
                    .build()
            val wm = WorkManager.getInstance(context)
            // Unlike the instant path, there is no running check, so REPLACE cancels a download
            // already in progress under the same name in favour of this delayed request.
            wm.enqueueUniqueWork(
                DownloadWorker.WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                downloadWorkRequest
            )
        }
    }
}
