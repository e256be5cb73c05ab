package com.meltarix.portal.testutil

import android.content.Context
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.meltarix.portal.android.onlinestorage.network.CloudApi
import com.meltarix.portal.stubs.server.CloudStorageServer
import org.robolectric.shadows.ShadowLooper

/** Idles the main looper until [condition] holds, while background threads do their part. */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }
}

/**
 * A test WorkManager and the cloud-storage stand-in, set as the cloud module's server. First waits
 * for the app's own start of the cloud module (on an IO thread) to have passed its queue steps.
 */
fun startCloudServer(context: Context): CloudStorageServer {
    val prefs = context.getSharedPreferences("onlinestorage", Context.MODE_PRIVATE)
    waitUntil { prefs.contains("autoUpload.paused") }
    Thread.sleep(200)
    WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    return CloudStorageServer().also {
        prefs.edit().putString(CloudApi.KEY_BASE_URL, it.baseUrl).commit()
    }
}
