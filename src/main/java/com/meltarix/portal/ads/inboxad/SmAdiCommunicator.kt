package com.meltarix.portal.ads.inboxad

import android.content.Context
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.fasterxml.jackson.module.kotlin.readValue
import de.web.mobile.android.mail.R
import java.io.IOException
import javax.inject.Inject
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

@JsonIgnoreProperties(ignoreUnknown = true)
data class SmAdiInboxAd(
    val uuid: String = "",
    val clickTrackingUrls: List<String> = emptyList(),
    val imageUrls: List<String> = emptyList(),
    val fallback: Boolean = false,
    val parentAdUuid: String? = null,
)

@JsonIgnoreProperties(ignoreUnknown = true)
data class SmAdiCriteoConfig(val prebiddingAdUnit: String = "")

@JsonIgnoreProperties(ignoreUnknown = true)
data class SmAdiInboxAdResponse(
    val inboxAds: List<SmAdiInboxAd> = emptyList(),
    val criteoConfig: SmAdiCriteoConfig = SmAdiCriteoConfig(),
)

/**
 * Asks the ad server for the inbox ads of an account. The server's base URL is a setting
 * ([KEY_BASE_URL] in the "ad_server" preferences, default from the resources).
 */
class SmAdiCommunicator @Inject constructor(
    private val context: Context,
    private val okHttpClient: OkHttpClient,
) {
    private val objectMapper = ObjectMapper().registerModule(KotlinModule())

    fun downloadInboxAds(accountUuid: String, queryParams: Map<String, String>): SmAdiInboxAdResponse {
        val baseUrl = context.getSharedPreferences("ad_server", Context.MODE_PRIVATE)
            .getString(KEY_BASE_URL, null) ?: context.getString(R.string.ad_server_base_url)
        val url = baseUrl.toHttpUrl().newBuilder().addPathSegment("inboxads")
            .apply { queryParams.forEach { (key, value) -> addQueryParameter(key, value) } }.build()
        Timber.d("Downloading inbox ads for account %s", accountUuid)
        okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Ad server answered ${response.code}")
            return objectMapper.readValue(response.body!!.string())
        }
    }

    companion object {
        const val KEY_BASE_URL = "base_url"
    }
}
