// Stands in for the mail REST API server (folders and smart folders, mails, attachments, MDN, search, the account's
// PAC and security-push registrations), which cannot be had here. Keeps its state in memory and
// answers each request from it; runs on this machine with OkHttp's MockWebServer.
package com.meltarix.portal.stubs.server

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.meltarix.portal.android.mail.mailsync.response.RestAttachment
import com.meltarix.portal.android.mail.mailsync.response.RestMessageHeaderResponse
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.android.mail.mailsync.response.RestMessagesHeadersListResponse
import com.meltarix.portal.network.responses.Pac
import com.meltarix.portal.network.responses.RestFolderListResponse
import java.net.URLConnection
import java.net.URLDecoder
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/** Accepts requests carrying "Bearer [accessToken]"; folder and mail ids are the URIs. */
class MailRestServer(private val accessToken: String) : Dispatcher() {

    class Folder(var name: String, val folderType: Int)

    class Mail(
        var folderUri: String,
        val subject: String,
        val from: String,
        val internalDate: Long,
        val body: String,
        var seen: Boolean = false,
        var revision: Long = 0,
        val attachments: Map<String, ByteArray> = emptyMap(),
        /** The smart folder type of the mail's category; an inbox mail without one is in the One Inbox. */
        val category: Int? = null,
    )

    /** Starts with the inbox (folder type 0), spam and trash, and the smart folders (their smart folder types). */
    val folders = linkedMapOf(
        INBOX to Folder("Inbox", 0), SPAM to Folder("Spam", 3), TRASH to Folder("Trash", 4),
        "NEWSLETTER" to Folder("Newsletter", 10), "ONEINBOX" to Folder("One Inbox", ONE_INBOX), "SOCIAL" to Folder("Social media", 14),
        "CONTRACTS" to Folder("Contracts", 17),
    )
    val mails = LinkedHashMap<String, Mail>()
    /** The image URL of each trusted sender, sent with that sender's mail headers. */
    val trustedSenders = mutableMapOf<String, String>()
    var pac: Pac? = null
    val securityPushes = mutableSetOf<Pair<String, String>>()
    val mdnSubmissions = mutableListOf<Pair<String, String>>()
    /** The hashed account id header of each preview download ("" when none was sent). */
    val previewHashedIds = mutableListOf<String>()
    private var revision = 0L
    private var nextId = 1
    private val json: ObjectMapper = jacksonObjectMapper()

    val server = MockWebServer().also { it.dispatcher = this }

    /** The base URL to set as the app's mail REST base URL. */
    val baseUrl: String get() = server.url("/mail/").toString()

    @Synchronized
    fun addMail(folderUri: String, subject: String, from: String, body: String, attachments: Map<String, ByteArray> = emptyMap(), category: Int? = null): String {
        val uri = "m${nextId++}"
        mails[uri] = Mail(folderUri, subject, from, System.currentTimeMillis(), body, attachments = attachments, revision = ++revision, category = category)
        return uri
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        if (request.getHeader("Authorization") != "Bearer $accessToken") return MockResponse().setResponseCode(401)
        val url = request.requestUrl!!
        val path = url.encodedPath.removePrefix("/mail/").split('/').map { URLDecoder.decode(it, "UTF-8") }
        val body = request.body.readUtf8()
        return when {
            path == listOf("Folder") && request.method == "GET" -> folderList(request)
            path == listOf("Folder") && request.method == "POST" -> {
                val name = json.readTree(body)["name"].asText()
                val uri = "f${nextId++}"
                folders[uri] = Folder(name, 0)
                changed()
                jsonResponse(mapOf("uri" to uri, "name" to name), 201)
            }
            path.size == 2 && path[0] == "Folder" -> folders[path[1]]?.let { folder ->
                if (request.method == "DELETE") {
                    folders.remove(path[1])
                    mails.values.removeAll { it.folderUri == path[1] }
                } else {
                    folder.name = json.readTree(body)["name"].asText()
                }
                changed()
                MockResponse()
            } ?: MockResponse().setResponseCode(404)
            path.size == 3 && path[0] == "Folder" && path[2] == "Mail" ->
                if (request.method == "DELETE") {
                    mails.values.removeAll { it.folderUri == path[1] }
                    changed()
                    MockResponse()
                } else {
                    mailList(request, path[1])
                }
            path == listOf("MailBatchDelete") -> {
                val form = form(body)
                val toTrash = form["moveToTrash"]?.firstOrNull() == "true"
                form["mailURI"].orEmpty().forEach { uri -> if (toTrash) move(uri, TRASH) else mails.remove(uri) }
                changed()
                MockResponse()
            }
            path == listOf("MailBatchUpdate") -> {
                val update = json.readTree(body)
                val uris = update["mailURIs"].map { it.asText() }
                uris.forEach { uri ->
                    update["targetFolderURI"]?.let { move(uri, it.asText()) }
                    update["seen"]?.let { seen -> mails[uri]?.let { it.seen = seen.asBoolean(); it.revision = ++revision } }
                }
                jsonResponse(mapOf("result" to uris.map { mapOf("mailURI" to it, "status" to if (it in mails) 200 else 404) }))
            }
            path == listOf("MarkAsSpam") -> {
                val uris = form(body)["mailURI"].orEmpty().filter { it in mails }
                uris.forEach { move(it, SPAM) }
                jsonResponse(RestMessagesHeadersListResponse(uris.map { header(it) }, uris.size))
            }
            path == listOf("Mail", "Query") -> {
                val query = json.readTree(body)
                val text = query["query"].asText()
                val inFolders = query["folderURIs"]?.map { it.asText() }.orEmpty()
                val found = mails.filter { (_, mail) ->
                    mail.subject.contains(text, ignoreCase = true) && (inFolders.isEmpty() || mail.folderUri in inFolders)
                }.keys.map { header(it) }
                jsonResponse(RestMessagesHeadersListResponse(found, found.size))
            }
            path.size >= 2 && path[0] == "Mail" && path[1] !in mails -> MockResponse().setResponseCode(404)
            path.size == 2 && path[0] == "Mail" -> jsonResponse(header(path[1]))
            path.size == 3 && path[2] == "Header" -> mails[path[1]]!!.let {
                MockResponse().setBody("From: ${it.from}\r\nSubject: ${it.subject}\r\nDate: ${it.internalDate}\r\n")
            }
            path.size == 3 && path[2] == "Body" -> mails[path[1]]!!.let {
                if (request.getHeader("Accept") == "text/plain") {
                    MockResponse().setHeader("Content-Type", "text/plain").setBody(it.body)
                } else {
                    MockResponse().setHeader("Content-Type", "text/html").setBody("<html><body>${it.body}</body></html>")
                }
            }
            path.size == 3 && path[2].endsWith("dnSubmissions") -> {
                mdnSubmissions += path[2] to body
                MockResponse()
            }
            path.size >= 4 && path[2] == "Attachment" -> mails[path[1]]!!.attachments[path[3]]?.let { content ->
                if (path.size == 5 && path[4] == "Preview") {
                    previewHashedIds += request.getHeader("X-UI-HASHED-ACCOUNT-ID").orEmpty()
                    MockResponse().setHeader("Content-Type", "application/pdf").setBody(Buffer().writeUtf8("%PDF preview of ${path[3]}\n").write(content))
                } else {
                    MockResponse().setHeader("Content-Type", request.getHeader("Accept") ?: "application/octet-stream").setBody(Buffer().write(content))
                }
            } ?: MockResponse().setResponseCode(404)
            path == listOf("PAC") -> pac?.let { jsonResponse(it) } ?: MockResponse().setResponseCode(204)
            path == listOf("SecurityPush") -> {
                val registration = json.readTree(body).let { it["accountUuid"].asText() to it["pushToken"].asText() }
                when {
                    request.method == "POST" -> MockResponse().setResponseCode(if (securityPushes.add(registration)) 201 else 200)
                    securityPushes.remove(registration) -> MockResponse()
                    else -> MockResponse().setResponseCode(404)
                }
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun folderList(request: RecordedRequest): MockResponse {
        val list = folders.map { (uri, folder) ->
            val inFolder = mailsIn(uri).values
            RestFolderListResponse.RestFolder(uri, folder.name, folder.folderType, inFolder.count { !it.seen }, inFolder.size)
        }
        val etag = "\"folders-$revision-${folders.keys.hashCode()}\""
        if (request.getHeader("If-None-Match") == etag) return MockResponse().setResponseCode(304)
        return jsonResponse(RestFolderListResponse(list)).setHeader("ETag", etag)
    }

    /** The folder's mails, newest first, filtered by the revision/date conditions and the amount. */
    private fun mailList(request: RecordedRequest, folderUri: String): MockResponse {
        if (folderUri !in folders) return MockResponse().setResponseCode(404)
        val etag = "\"mails-$folderUri-$revision\""
        if (request.getHeader("If-None-Match") == etag) return MockResponse().setResponseCode(304)
        var selected = mailsIn(folderUri).entries.sortedByDescending { it.value.internalDate }
        request.requestUrl!!.queryParameterValues("condition").filterNotNull().forEach { condition ->
            val value = condition.substringAfter(':').toLong()
            selected = selected.filter {
                when (condition.substringBefore(':')) {
                    "mail.revision.min" -> it.value.revision >= value
                    "mail.internaldate.after" -> it.value.internalDate > value
                    "mail.internaldate.before" -> it.value.internalDate < value
                    else -> true
                }
            }
        }
        request.requestUrl!!.queryParameter("amount")?.let { selected = selected.take(it.toInt()) }
        val response = if (request.getHeader("Accept") == "text/uri-list") {
            MockResponse().setHeader("Content-Type", "text/uri-list").setBody(selected.joinToString("\r\n") { it.key })
        } else {
            jsonResponse(RestMessagesHeadersListResponse(selected.map { header(it.key) }, selected.size))
        }
        return response.setHeader("ETag", etag)
    }

    /** A folder's mails; a smart folder holds the inbox's mails of its category (the One Inbox: those without one). */
    private fun mailsIn(folderUri: String): Map<String, Mail> {
        val type = folders[folderUri]?.folderType
        if (type == null || !FolderTypes.isSmartInboxFolderType(type)) return mails.filterValues { it.folderUri == folderUri }
        return mails.filterValues { it.folderUri == INBOX && (it.category ?: ONE_INBOX) == type }
    }

    private fun header(uri: String) = mails.getValue(uri).let { mail ->
        val attachments = mail.attachments.map { (name, content) ->
            RestAttachment(name, name, URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream", content.size.toLong())
        }
        RestMessageHeaderResponse(uri, mail.subject, mail.from, mail.internalDate, mail.seen, mail.folderUri, trustedSenders[mail.from], attachments)
    }

    private fun move(uri: String, folderUri: String) {
        mails[uri]?.let {
            it.folderUri = folderUri
            it.revision = ++revision
        }
    }

    private fun changed() {
        revision++
    }

    private fun form(body: String): Map<String, List<String>> = body.split('&').filter { it.isNotEmpty() }
        .map { it.split('=', limit = 2).map { part -> URLDecoder.decode(part, "UTF-8") } }
        .groupBy({ it[0] }, { it.getOrElse(1) { "" } })

    private fun jsonResponse(value: Any, code: Int = 200) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(json.writeValueAsString(value))

    companion object {
        const val INBOX = "INBOX"
        const val TRASH = "TRASH"
        const val SPAM = "SPAM"
        const val ONE_INBOX = 12
    }
}
