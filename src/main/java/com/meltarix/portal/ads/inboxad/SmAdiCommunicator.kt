package com.meltarix.portal.ads.inboxad

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.fasterxml.jackson.module.kotlin.readValue
import com.meltarix.portal.network.ServerUrls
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
 * Asks the ad server for the inbox ads of an account, at the base URL of [ServerUrls].
 */
class SmAdiCommunicator @Inject constructor(
    private val serverUrls: ServerUrls,
    private val okHttpClient: OkHttpClient,
) {
    private val objectMapper = ObjectMapper().registerModule(KotlinModule())

    fun downloadInboxAds(accountUuid: String, queryParams: Map<String, String>): SmAdiInboxAdResponse {
        val url = serverUrls.adServerBaseUrl.toHttpUrl().newBuilder().addPathSegment("inboxads")
            .apply { queryParams.forEach { (key, value) -> addQueryParameter(key, value) } }.build()
        Timber.d("Downloading inbox ads for account %s", accountUuid)
        okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Ad server answered ${response.code}")
            return objectMapper.readValue(response.body!!.string())
        }
    }
}
