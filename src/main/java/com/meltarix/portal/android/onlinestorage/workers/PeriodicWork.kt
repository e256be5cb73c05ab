/*
 * Shared helper behind the Enqueuers: it builds a periodic request for worker type W with an
 * optional connection constraint, then hands it to WorkManager under a unique name.
 */
package com.meltarix.portal.android.onlinestorage.workers

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/** Schedules the worker as unique periodic work, needing a connection if [needsNetwork]. */
internal inline fun <reified W : ListenableWorker> enqueuePeriodic(
    context: Context,
    name: String,
    repeatHours: Long,
    policy: ExistingPeriodicWorkPolicy = ExistingPeriodicWorkPolicy.KEEP,
    needsNetwork: Boolean = true
) {
    // When needsNetwork is true, runs wait until a connection exists; the cache cleanup passes
    // false, so it runs offline.
    val constraints = Constraints.Builder()
        .setRequiredNetworkType(if (needsNetwork) NetworkType.CONNECTED else NetworkType.NOT_REQUIRED)
        .build()
    // reified W lets the builder name the worker class; repeatHours is the interval, so 24 gives
    // one run per day.
    val request = PeriodicWorkRequestBuilder<W>(repeatHours, TimeUnit.HOURS).setConstraints(constraints).build()
    // With the default KEEP, an existing schedule under the same name stays and this request is
    // dropped; cancelUniqueWork uses the same name.
    WorkManager.getInstance(context).enqueueUniquePeriodicWork(name, policy, request)
}
