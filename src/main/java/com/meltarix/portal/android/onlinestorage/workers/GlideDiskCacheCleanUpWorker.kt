/*
 * Prunes the image disk cache by age. doWork deletes top-level files in the cache subfolder that
 * were last modified more than 30 days ago. Enqueuer schedules this once a day, and the run does
 * not wait for a network.
 */
package com.meltarix.portal.android.onlinestorage.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.io.File
import java.util.concurrent.TimeUnit

/** Deletes image-cache files not used for [MAX_AGE_DAYS] days, once a day. */
class GlideDiskCacheCleanUpWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        // A file modified before now minus 30 days (2,592,000,000 ms) counts as stale.
        val oldest = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(MAX_AGE_DAYS)
        // listFiles returns null when the folder is missing, so the ?. chain does nothing; isFile
        // skips subfolders.
        File(applicationContext.cacheDir, CACHE_DIR).listFiles()
            ?.filter { it.isFile && it.lastModified() < oldest }
            ?.forEach { it.delete() }
        // The result of each delete is ignored, so the run always reports success.
        return Result.success()
    }

    class Enqueuer(private val context: Context) {
        fun enqueue() {
            enqueuePeriodic<GlideDiskCacheCleanUpWorker>(context, "CLOUD_IMAGE_CACHE_CLEANUP", 24, needsNetwork = false)
        }
    }

    companion object {
        const val CACHE_DIR = "image_manager_disk_cache"
        const val MAX_AGE_DAYS = 30L
    }
}
