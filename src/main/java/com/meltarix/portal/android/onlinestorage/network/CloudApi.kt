package com.meltarix.portal.android.onlinestorage.network

import android.content.Context
import android.content.SharedPreferences
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareContextWithPin
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import timber.log.Timber

/** An answer of the cloud-storage server other than success. */
class CloudApiException(val code: Int) : IOException("HTTP $code") {
    val isQuotaExceeded: Boolean get() = code == 507
}

/**
 * The cloud-storage server's HTTP API. Its base URL is the setting [KEY_BASE_URL] in the module's
 * preferences, else the resource `cloud_api_base_url`.
 */
@Singleton
class CloudApi @Inject constructor(
    private val context: Context,
    private val prefs: SharedPreferences,
    private val client: OkHttpClient
) {
    val baseUrl: HttpUrl
        get() = (prefs.getString(KEY_BASE_URL, null) ?: context.getString(R.string.cloud_api_base_url)).toHttpUrl()

    private fun url(vararg segments: String): HttpUrl.Builder =
        baseUrl.newBuilder().apply { segments.forEach { addPathSegment(it) } }

    private fun execute(request: Request.Builder): Response {
        val response = client.newCall(request.build()).execute()
        if (!response.isSuccessful) {
            response.close()
            throw CloudApiException(response.code)
        }
        return response
    }

    private fun json(request: Request.Builder): JSONObject = execute(request).use { JSONObject(it.body!!.string()) }

    /** The account's user info: `quota` {max, used} and `upsellEnabled`. */
    fun getUserInfo(accountId: AccountId): JSONObject = json(Request.Builder().url(url("users", accountId.id, "info").build()))

    /** The files of the account or, with a share context, of that share. */
    private fun files(accountId: AccountId, share: ExternalShareContextWithPin?): HttpUrl.Builder =
        if (share == null) {
            url("users", accountId.id, "files")
        } else {
            url("shares", share.shareId, "files").apply { share.pin?.let { addQueryParameter("pin", it) } }
        }

    /** Uploads a file into the folder [parent]; returns the new file's id. */
    fun upload(accountId: AccountId, share: ExternalShareContextWithPin?, parent: String, name: String, body: RequestBody): String {
        val url = files(accountId, share).addQueryParameter("parent", parent).addQueryParameter("name", name)
        return json(Request.Builder().url(url.build()).put(body)).getString("id")
    }

    /** The account's files. */
    fun listFiles(accountId: AccountId): List<Resource> {
        val files = json(Request.Builder().url(files(accountId, null).build())).getJSONArray("files")
        return List(files.length()) { files.getJSONObject(it).run { Resource(getString("id"), getString("name"), getLong("size")) } }
    }

    /** Opens a file's content. The caller closes the response. */
    fun download(accountId: AccountId, share: ExternalShareContextWithPin?, resourceId: String): Response =
        execute(Request.Builder().url(files(accountId, share).addPathSegment(resourceId).build()))

    fun registerPush(accountId: AccountId, token: String) {
        execute(Request.Builder().url(url("users", accountId.id, "push").build()).post(token.toRequestBody())).close()
    }

    fun unregisterPush(accountId: AccountId, token: String) {
        execute(Request.Builder().url(url("users", accountId.id, "push", token).build()).delete()).close()
    }

    /** A configuration document of the module. */
    fun getConfig(name: String): String = execute(Request.Builder().url(url("config", name).build())).use { it.body!!.string() }

    /** Sends a tracking pixel in the background; a failure is only logged. */
    fun sendPixel(section: String, label: String?) {
        val url = url("tracking").addQueryParameter("section", section).apply { label?.let { addQueryParameter("label", it) } }
        client.newCall(Request.Builder().url(url.build()).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Timber.w(e, "Tracking %s failed", section)
            }

            override fun onResponse(call: Call, response: Response) {
                response.close()
            }
        })
    }

    companion object {
        const val KEY_BASE_URL = "cloud_api_base_url"
    }
}
