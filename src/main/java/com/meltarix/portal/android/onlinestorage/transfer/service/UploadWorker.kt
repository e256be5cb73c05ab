/*
 * Runs pending uploads as a WorkManager job under the unique name in WORK_NAME. Two enqueuers
 * schedule it: one takes caller-chosen network, charging and delay constraints and replaces any
 * existing job, and the other only needs a connection and skips enqueueing while a run is active.
 * A run first shows a notification built from the uploader's state, through foreground promotion
 * or a plain post, and then lets the uploader process pending uploads while polling the worker's
 * stopped flag.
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
import timber.log.Timber

class UploadWorker(
   context: Context,
   workerParams: WorkerParameters,
) :
   CoroutineWorker(context, workerParams) {

   @Inject
   lateinit var uploader: Uploader

   @Inject
   lateinit var notificationManagerProxy: NotificationManagerProxy

   @Inject
   lateinit var fileNotificationManager: FileNotificationManager

   class RestrictedEnqueuer(private val context: Context) {

      fun enqueue(requiredNetworkType: NetworkType, isChargingRequired: Boolean, afterMillis: Long) {
         CrashInfo.addBreadcrumb(GenericBreadcrumb("Scheduling: $WORK_NAME", "jobs"))

         val constraints = Constraints.Builder()
            .setRequiredNetworkType(requiredNetworkType)
            .setRequiresCharging(isChargingRequired)
            .build()

         val workRequest = OneTimeWorkRequestBuilder<UploadWorker>()
            .setInitialDelay(afterMillis, TimeUnit.MILLISECONDS)
            .setConstraints(constraints)
            .build()

         val workManager = WorkManager.getInstance(context)
         // REPLACE cancels any job already under this name, even a running one, so the latest
         // constraints and delay win.
         workManager.enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, workRequest)
      }
   }

   class InstantEnqueuer(private val context: Context) {

      fun enqueue() {
         val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

         val workRequest = OneTimeWorkRequestBuilder<UploadWorker>()
            .setConstraints(constraints)
            .build()

         val workManager = WorkManager.getInstance(context)
         // The check keeps REPLACE from cancelling an upload in progress; a job that is only
         // enqueued or blocked is still replaced.
         if (!isWorkRunning(workManager)) {
            workManager.enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, workRequest)
         }
      }

      private fun isWorkRunning(workManager: WorkManager): Boolean {

         try {
            // get() blocks the calling thread until WorkManager answers.
            val workStatuses: List<WorkInfo> = workManager.getWorkInfosForUniqueWork(WORK_NAME).get()

            for (workStatus in workStatuses) {
               if (workStatus.state == WorkInfo.State.RUNNING) {
                  return true
               }
            }
         } catch (_: Exception) {}
         // Reached with no RUNNING entry, with an empty list, or after any exception from the
         // query, so a failed check still lets the enqueue go ahead.
         return false
      }
   }

   /**
    * The injected fields are set here, so they are ready before doWork or getForegroundInfo runs.
    */
   init {
      ComponentProvider.getApplicationComponent().inject(this)
   }

   override suspend fun doWork(): Result {
      Timber.d("ForegroundServiceStartNotAllowedException - doWork")
      startForegroundOrJustShowNotification()
      // The callback reads the worker's stop flag each time the uploader asks, so the uploader can
      // stop early; success is returned whatever the uploads did.
      uploader.executePendingUploads(object : WorkerStoppedCallback {
         override fun isStopped(): Boolean = this@UploadWorker.isStopped
      })
      return Result.success()
   }

   /**
    * The id and notification both come from the uploader and file notification manager, so the
    * foreground path and the plain post use the same notification id.
    */
   override suspend fun getForegroundInfo(): ForegroundInfo {
      return ForegroundInfo(
         uploader.getForegroundNotificationId(),
         fileNotificationManager.buildBackgroundInfoNotification(
            uploader.getNotificationTitle(),
            uploader.getNotificationText()
         )
      )
   }

   @SuppressLint("NewApi")
   private suspend fun startForegroundOrJustShowNotification() {
      // Below Android 12 and with the app in the foreground the worker is promoted to a foreground service;
      // otherwise only the notification is posted.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ServiceStarter.isAppInForeground()) {
         try {
            setForeground(getForegroundInfo())
         } catch (e: ForegroundServiceStartNotAllowedException) {
            // The failure is only reported; doWork still goes on to run the uploads without
            // foreground promotion.
            CrashInfo.submitHandledCrash(e, "Cant start foreground service, even though we believe app is foreground.")
         }
      } else {
         val info = getForegroundInfo()
         // A null tag with the same id as the foreground info, so a later post replaces this
         // notification.
         notificationManagerProxy.notify(null, info.notificationId, info.notification)
      }
   }

   companion object {
      const val WORK_NAME = "CLOUD_UPLOAD"
   }
}
