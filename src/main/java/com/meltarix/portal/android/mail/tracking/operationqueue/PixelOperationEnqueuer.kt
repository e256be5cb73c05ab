package com.meltarix.portal.android.mail.tracking.operationqueue

import java.io.IOException
import java.util.concurrent.ConcurrentLinkedQueue
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

/**
 * Queue of tracking pixel URLs. Each URL is requested (blocking, so call it off the main thread);
 * a pixel that fails stays queued for the next [triggerPixelQueue].
 */
@Singleton
class PixelOperationEnqueuer @Inject constructor(private val okHttpClient: OkHttpClient) {

    private val queue = ConcurrentLinkedQueue<String>()

    fun enqueueBrainPixelBatch(url: String) {
        queue.add(url)
        triggerPixelQueue()
    }

    @Synchronized
    fun triggerPixelQueue() {
        val failed = mutableListOf<String>()
        while (true) {
            val url = queue.poll() ?: break
            val sent = try {
                okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { it.isSuccessful }
            } catch (e: IOException) {
                Timber.w(e, "Sending pixel failed")
                false
            }
            if (!sent) failed += url
        }
        queue.addAll(failed)
    }
}
