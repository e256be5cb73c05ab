// Stands in for the cloud-storage server, which cannot be had here: user info with the quota,
// file listing, upload and download (own files and shares with PIN), push registration, the module's
// configuration documents and tracking pixels. Runs on this machine with MockWebServer, keeps its
// own state and answers from each request. Point the cloud module at `baseUrl` through its setting
// CloudApi.KEY_BASE_URL (module preferences "onlinestorage").
package com.meltarix.portal.stubs.server

import java.util.concurrent.atomic.AtomicLong
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject

class CloudStorageServer(private val defaultQuota: Long = 2L * 1024 * 1024 * 1024) : Dispatcher() {

    class StoredFile(val id: String, val owner: String, val parent: String, val name: String, val bytes: ByteArray)
    class Share(val owner: String, val pin: String?)

    val files = mutableMapOf<String, StoredFile>()
    val quotas = mutableMapOf<String, Long>()
    val upsellEnabled = mutableMapOf<String, Boolean>()
    val shares = mutableMapOf<String, Share>()
    val pushTokens = mutableMapOf<String, MutableSet<String>>()
    val configs = mutableMapOf<String, String>()
    val pixels = mutableListOf<String>()
    private val ids = AtomicLong()

    val server = MockWebServer().also { it.dispatcher = this }

    /** The base URL for the cloud module's setting. */
    val baseUrl: String get() = server.url("/cloud/").toString()

    @Synchronized
    fun used(user: String): Long = files.values.filter { it.owner == user }.sumOf { it.bytes.size.toLong() }

    /** Puts a file into the user's storage, as if uploaded elsewhere; returns its id. */
    @Synchronized
    fun addFile(user: String, parent: String, name: String, bytes: ByteArray): String {
        val id = ids.incrementAndGet().toString()
        files[id] = StoredFile(id, user, parent, name, bytes)
        return id
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.pathSegments
        if (path.firstOrNull() != "cloud") return status(404)
        val p = path.drop(1)
        val method = request.method
        return when {
            p.size == 3 && p[0] == "users" && p[2] == "info" && method == "GET" -> userInfo(p[1])
            p.size == 3 && p[0] == "users" && p[2] == "files" && method == "PUT" ->
                upload(p[1], url.queryParameter("parent"), url.queryParameter("name"), request.body.readByteArray())
            p.size == 3 && p[0] == "users" && p[2] == "files" && method == "GET" -> list(p[1])
            p.size == 4 && p[0] == "users" && p[2] == "files" && method == "GET" -> download(p[1], p[3])
            p.size >= 3 && p[0] == "shares" && p[2] == "files" -> {
                val share = shares[p[1]] ?: return status(404)
                if (share.pin != null && share.pin != url.queryParameter("pin")) return status(403)
                when {
                    p.size == 3 && method == "PUT" ->
                        upload(share.owner, url.queryParameter("parent"), url.queryParameter("name"), request.body.readByteArray())
                    p.size == 4 && method == "GET" -> download(share.owner, p[3])
                    else -> status(405)
                }
            }
            p.size == 3 && p[0] == "users" && p[2] == "push" && method == "POST" -> {
                pushTokens.getOrPut(p[1]) { mutableSetOf() }.add(request.body.readUtf8())
                status(204)
            }
            p.size == 4 && p[0] == "users" && p[2] == "push" && method == "DELETE" ->
                if (pushTokens[p[1]]?.remove(p[3]) == true) status(204) else status(404)
            p.size == 2 && p[0] == "config" && method == "GET" ->
                configs[p[1]]?.let { json(it) } ?: status(404)
            p.size == 1 && p[0] == "tracking" && method == "GET" -> {
                val section = url.queryParameter("section") ?: return status(400)
                pixels += listOfNotNull(section, url.queryParameter("label")).joinToString("?")
                status(204)
            }
            else -> status(404)
        }
    }

    private fun userInfo(user: String): MockResponse {
        val quota = JSONObject().put("max", quotas[user] ?: defaultQuota).put("used", used(user))
        return json(JSONObject().put("quota", quota).put("upsellEnabled", upsellEnabled[user] ?: true).toString())
    }

    private fun upload(user: String, parent: String?, name: String?, bytes: ByteArray): MockResponse {
        if (parent == null || name.isNullOrEmpty()) return status(400)
        if (used(user) + bytes.size > (quotas[user] ?: defaultQuota)) return status(507)
        return json(JSONObject().put("id", addFile(user, parent, name, bytes)).toString())
    }

    private fun list(user: String): MockResponse {
        val list = files.values.filter { it.owner == user }
            .map { JSONObject().put("id", it.id).put("name", it.name).put("size", it.bytes.size) }
        return json(JSONObject().put("files", JSONArray(list)).toString())
    }

    private fun download(user: String, id: String): MockResponse {
        val file = files[id]?.takeIf { it.owner == user } ?: return status(404)
        return MockResponse().setBody(okio.Buffer().write(file.bytes))
    }

    private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

    private fun status(code: Int) = MockResponse().setResponseCode(code)
}
