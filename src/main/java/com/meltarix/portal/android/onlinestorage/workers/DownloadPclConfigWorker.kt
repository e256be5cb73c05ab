/*
 * Only scheduling is defined here; the run itself comes from ConfigDownloadWorker with the key
 * "pcl".
 */
package com.meltarix.portal.android.onlinestorage.workers

import android.content.Context
import androidx.work.WorkerParameters

/** Downloads the PCL (communication) configuration once a day. */
class DownloadPclConfigWorker(context: Context, params: WorkerParameters) : ConfigDownloadWorker(context, params, "pcl") {

    class Enqueuer(private val context: Context) {
        fun enqueue() {
            // With the default KEEP policy, a repeated enqueue leaves the existing daily schedule
            // in place.
            enqueuePeriodic<DownloadPclConfigWorker>(context, "CLOUD_PCL_CONFIG", 24)
        }
    }
}
