package com.meltarix.portal.testutil

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.meltarix.portal.android.onlinestorage.inapppurchase.ObfuscatedIapUserIdWorker
import com.meltarix.portal.android.onlinestorage.network.CloudApi
import com.meltarix.portal.stubs.server.CloudStorageServer
import org.robolectric.Shadows.shadowOf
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

/** The system reports the device's network as validated: from then on work that needs a connection runs. */
fun validateNetwork() {
    val connectivity = app().getSystemService(ConnectivityManager::class.java)
    val capabilities = NetworkCapabilities.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED).build()
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
}

/**
 * The cloud-storage stand-in, set as the cloud module's server. First waits for the app's own start of
 * the cloud module (on an IO thread) to have passed its steps. The app's WorkManager runs the work.
 */
fun cloudServer(context: Context): CloudStorageServer {
    val prefs = context.getSharedPreferences("onlinestorage", Context.MODE_PRIVATE)
    val workManager = WorkManager.getInstance(context)
    waitUntil { prefs.contains("autoUpload.paused") && workManager.getWorkInfosForUniqueWork(ObfuscatedIapUserIdWorker.WORK_NAME).get().isNotEmpty() }
    Thread.sleep(200)
    return CloudStorageServer().also {
        prefs.edit().putString(CloudApi.KEY_BASE_URL, it.baseUrl).commit()
    }
}

/** [cloudServer] with a test WorkManager, for tests that see work waiting until they meet its constraints. */
fun startCloudServer(context: Context): CloudStorageServer = cloudServer(context).also {
    WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
}
