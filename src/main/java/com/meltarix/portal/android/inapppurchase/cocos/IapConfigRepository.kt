package com.meltarix.portal.android.inapppurchase.cocos

import android.content.Context
import com.meltarix.portal.android.inapppurchase.cocos.entities.PlayStoreDetail
import com.meltarix.portal.android.inapppurchase.di.InAppPurchaseComponent.Companion.USE_DRAFT_COCOS
import java.io.IOException
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import timber.log.Timber

/**
 * The IAP configuration: which product (SKU) each entry point sells. Downloaded from the
 * configured URLs (the draft version when asked to), kept in preferences.
 */
@Singleton
class IapConfigRepository @Inject constructor(
    context: Context,
    private val cocosConfigurations: CocosConfigurations,
    private val okHttpClient: OkHttpClient,
    private val freeProducts: Map<String, @JvmSuppressWildcards PlayStoreDetail>,
    @Named(USE_DRAFT_COCOS) private val useDraftCocos: Boolean
) {
    private val prefs = context.getSharedPreferences("iap_config", Context.MODE_PRIVATE)

    /** Downloads every configuration; false if one of them failed. */
    fun download(): Boolean {
        var allDownloaded = true
        for ((name, configuration) in cocosConfigurations.configurations) {
            val url = configuration.url.toHttpUrl().newBuilder()
                .apply { if (useDraftCocos) addQueryParameter("draft", "true") }
                .build()
            try {
                okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    val json = JSONObject(response.body!!.string())
                    val editor = prefs.edit()
                    json.keys().forEach { editor.putString(it, json.getString(it)) }
                    editor.apply()
                }
            } catch (e: Exception) {
                Timber.e(e, "IAP configuration %s not downloaded", name)
                allDownloaded = false
            }
        }
        return allDownloaded
    }

    /** The SKU sold at the entry point: downloaded, else from the default products. */
    fun skuFor(entryPoint: String): String? = prefs.getString(entryPoint, null) ?: freeProducts[entryPoint]?.sku
}
