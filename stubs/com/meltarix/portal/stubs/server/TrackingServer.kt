// Stands in for the tracking server that receives the app's brain batch pixels, which cannot be
// had here. It records each batch (its header parameters and events); runs on this machine with
// MockWebServer.
package com.meltarix.portal.stubs.server

import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class TrackingServer : Dispatcher() {

    /** The received batch URLs, in order. */
    val batches = mutableListOf<HttpUrl>()
    /** While false, batches are refused (503), so the app keeps them queued. */
    var available = true

    val server = MockWebServer().also { it.dispatcher = this }

    /** The URL to set as the app's tracking batch URL. */
    val batchUrl: String get() = server.url("/tracking/batch").toString()

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        if (request.method != "GET" || url.encodedPath != "/tracking/batch") return MockResponse().setResponseCode(404)
        if (!available) return MockResponse().setResponseCode(503)
        batches += url
        return MockResponse().setResponseCode(204)
    }
}
