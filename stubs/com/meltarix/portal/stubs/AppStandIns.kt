// The outside world of the app's start, which cannot be had here: brings up the stand-in servers on this
// machine where the app's settings point (the mail REST API with its folders and a few mails, the tracking
// server and the IAP configuration at the ServerUrls addresses, cloud storage at the cloud module's base
// URL: one MockWebServer per address, sharing it by path), the ad server on a free port that its setting is
// pointed at and the login server at the account's OTT login URL; then has the sign-in stand-in give the
// app one account.
package com.meltarix.portal.stubs

import android.content.Context
import com.meltarix.portal.account.Account
import com.meltarix.portal.ads.inboxad.AdServerStandIn
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.network.CloudApi
import com.meltarix.portal.network.ServerUrls
import com.meltarix.portal.notifications.NotificationSetting
import com.meltarix.portal.stubs.server.CloudStorageServer
import com.meltarix.portal.stubs.server.IapConfigServer
import com.meltarix.portal.stubs.server.LoginServer
import com.meltarix.portal.stubs.server.MailRestServer
import com.meltarix.portal.stubs.server.TrackingServer
import com.meltarix.portal.stubs.signin.signIn
import java.io.Closeable
import java.net.InetAddress
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class AppStandIns(context: Context) : Closeable {
    val mail = MailRestServer(TOKEN)
    val login = LoginServer(TOKEN)
    val tracking = TrackingServer()
    val iap = IapConfigServer()
    val cloud = CloudStorageServer()
    val ads = AdServerStandIn()
    val account = Account(1, "uuid-1", "anna@example.org", "webde", "1001", login.loginUrl, false, NotificationSetting())
    private val servers: List<MockWebServer>

    init {
        mail.addMail(MailRestServer.INBOX, "Welcome to your mailbox", "team@example.org", "Hello Anna, your mailbox is ready.")
        mail.addMail(MailRestServer.INBOX, "Your parcel is on its way", "shop@example.org", "It arrives on Monday.")
        mail.addMail(MailRestServer.INBOX, "Lunch on Friday?", "ben@example.org", "At noon, as always?")
        mail.addMail(MailRestServer.SPAM, "You have won", "prize@example.org", "Click here.")
        iap.skus["mail_navigation_drawer"] = "sku.mail.premium"
        iap.skus["mail_track_free"] = "sku.mail.trackfree"
        val urls = ServerUrls(context)
        val cloudUrl = context.getSharedPreferences("onlinestorage", Context.MODE_PRIVATE).getString(CloudApi.KEY_BASE_URL, null)
            ?: context.getString(R.string.cloud_api_base_url)
        servers = listOf(urls.mailRestBaseUrl to mail, urls.trackingBatchUrl to tracking, urls.iapConfigUrl to iap, cloudUrl to cloud)
            .map { (url, dispatcher) -> url.toHttpUrl() to dispatcher }
            .groupBy { (url, _) -> url.host to url.port }
            .map { (address, routes) ->
                MockWebServer().apply {
                    dispatcher = object : Dispatcher() {
                        override fun dispatch(request: RecordedRequest): MockResponse = routes
                            .filter { request.requestUrl!!.encodedPath.startsWith(it.first.encodedPath) }
                            .maxByOrNull { it.first.encodedPath.length }?.second?.dispatch(request)
                            ?: MockResponse().setResponseCode(404)
                    }
                    start(InetAddress.getByName(address.first), address.second)
                }
            }
        ads.start(context)
        signIn(context, account, TOKEN)
    }

    override fun close() {
        servers.forEach { it.shutdown() }
        login.server.shutdown()
        ads.close()
    }

    private companion object {
        const val TOKEN = "start-token"
    }
}
