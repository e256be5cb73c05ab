// Stands in for the ad server (SmAdi) that SmAdiCommunicator asks for inbox ads: a MockWebServer on
// this machine that keeps the ads and pre-bidding ad unit per external uid and answers
// GET /inboxads from the request. start() points the app's ad-server base-URL setting at it.
package com.meltarix.portal.ads.inboxad

import android.content.Context
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.meltarix.portal.network.ServerUrls
import java.io.Closeable
import java.util.concurrent.ConcurrentHashMap
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class AdServerStandIn : Closeable {

    private val server = MockWebServer()
    private val objectMapper = ObjectMapper().registerModule(KotlinModule())
    private val adsByUid = ConcurrentHashMap<String, List<SmAdiInboxAd>>()
    private val adUnitsByUid = ConcurrentHashMap<String, String>()

    /** The query parameters of each answered inbox-ad request, in order. */
    val receivedQueries: MutableList<Map<String, String>> = java.util.concurrent.CopyOnWriteArrayList()

    fun start(context: Context) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
        server.start()
        ServerUrls(context).adServerBaseUrl = server.url("/").toString()
    }

    fun putAds(externalUid: String, ads: List<SmAdiInboxAd>) {
        adsByUid[externalUid] = ads
    }

    fun putPrebiddingAdUnit(externalUid: String, adUnit: String) {
        adUnitsByUid[externalUid] = adUnit
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return MockResponse().setResponseCode(400)
        if (request.method != "GET" || url.encodedPath != "/inboxads") return MockResponse().setResponseCode(404)
        val uid = url.queryParameter("externalUid")
        if (uid.isNullOrEmpty() || url.queryParameter("wi").isNullOrEmpty()) return MockResponse().setResponseCode(400)
        receivedQueries += url.queryParameterNames.associateWith { url.queryParameter(it).orEmpty() }
        val response = SmAdiInboxAdResponse(adsByUid[uid].orEmpty(), SmAdiCriteoConfig(adUnitsByUid[uid].orEmpty()))
        return MockResponse().setHeader("Content-Type", "application/json").setBody(objectMapper.writeValueAsString(response))
    }

    override fun close() {
        server.shutdown()
    }
}
