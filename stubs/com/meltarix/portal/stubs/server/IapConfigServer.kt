// Stands in for the in-app-purchase configuration server (the app's setting ServerUrls.iapConfigUrl),
// which cannot be had here. It keeps which product (SKU) each entry point sells and answers
// GET /iap/config.json with that map as a JSON object; runs on this machine with MockWebServer.
package com.meltarix.portal.stubs.server

import java.util.concurrent.ConcurrentHashMap
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject

class IapConfigServer : Dispatcher() {

    /** The SKU sold at each entry point. */
    val skus = ConcurrentHashMap<String, String>()

    val server = MockWebServer().also { it.dispatcher = this }

    /** The URL to set as the app's IAP configuration URL. */
    val configUrl: String get() = server.url("/iap/config.json").toString()

    override fun dispatch(request: RecordedRequest): MockResponse =
        if (request.method == "GET" && request.requestUrl!!.encodedPath == "/iap/config.json") {
            MockResponse().setHeader("Content-Type", "application/json").setBody(JSONObject(skus.toMap()).toString())
        } else {
            MockResponse().setResponseCode(404)
        }
}
