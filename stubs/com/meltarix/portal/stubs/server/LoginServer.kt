// Stands in for the login server's one-time-token (OTT) endpoint, which cannot be had here. It
// answers the app's POST (Bearer access token, form fields service/successURL/authorizationParams)
// with a redirect whose Location carries a fresh `ott`; runs on this machine with MockWebServer.
package com.meltarix.portal.stubs.server

import java.net.URLDecoder
import java.util.UUID
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/** Accepts POSTs to [loginUrl] that carry "Bearer [accessToken]". */
class LoginServer(private val accessToken: String) : Dispatcher() {

    /** The form fields of each accepted request, in order. */
    val requests = mutableListOf<Map<String, String>>()
    /** The one-time tokens handed out, in order. */
    val issuedTokens = mutableListOf<String>()

    val server = MockWebServer().also { it.dispatcher = this }

    /** The URL to set as an account's OTT login URL. */
    val loginUrl: String get() = server.url("/login/ott").toString()

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        if (request.method != "POST" || request.requestUrl!!.encodedPath != "/login/ott") return MockResponse().setResponseCode(404)
        if (request.getHeader("Authorization") != "Bearer $accessToken") return MockResponse().setResponseCode(401)
        val form = request.body.readUtf8().split('&').filter { it.isNotEmpty() }.associate {
            val (name, value) = it.split('=', limit = 2).map { part -> URLDecoder.decode(part, "UTF-8") }
            name to value
        }
        val service = form["service"] ?: return MockResponse().setResponseCode(400)
        requests += form
        val ott = UUID.randomUUID().toString()
        issuedTokens += ott
        val target = (form["successURL"] ?: server.url("/login/landing/$service").toString()).toHttpUrl()
        return MockResponse().setResponseCode(302).setHeader("Location", target.newBuilder().addQueryParameter("ott", ott).build())
    }
}
