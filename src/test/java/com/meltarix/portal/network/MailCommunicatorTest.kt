/*
 * Runs the mail REST client against the server held in s.mail, first through MailSyncer's folder
 * refresh and then call by call through the communicator's Retrofit interface. The calls cover
 * headers and ids with revision conditions, the RFC header, text and HTML bodies, attachments,
 * flags, move, search, spam, delete and disposition notifications. Each answer is checked against
 * what the test put on the server. The second test covers unknown accounts and a token the server
 * refuses. s is closed after each test.
 */
package com.meltarix.portal.network

import com.meltarix.portal.account.AccountUnavailableException
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.core.restmail.sync.MailSyncer
import com.meltarix.portal.network.interfaces.MailRetrofitRestInterface.Condition.REVISION_MIN_CONDITION_NAME
import com.meltarix.portal.network.requests.CompositeMailQueryRepresentation
import com.meltarix.portal.network.requests.MoveMailsBody
import com.meltarix.portal.stubs.server.MailRestServer.Companion.INBOX
import com.meltarix.portal.stubs.server.MailRestServer.Companion.TRASH
import com.meltarix.portal.testutil.MailStandIns
import com.meltarix.portal.testutil.MailStandIns.Companion.UUID
import com.meltarix.portal.testutil.appGraph
import com.meltarix.portal.testutil.io
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MailCommunicatorTest {

    private val s = MailStandIns()

    @After
    fun tearDown() = s.close()

    @Test
    fun mailRestCallsReachTheMailServerAndAreParsed() = io {
        // m1 comes with the attachment a1. Both mails land in INBOX as unread.
        val m1 = s.mail.addMail(INBOX, "Hello", "bob@example.org", "Body text", mapOf("a1" to "PDF!".toByteArray()))
        val m2 = s.mail.addMail(INBOX, "Other", "eve@example.org", "second")
        val syncer = appGraph<MailSyncer>("mailSyncerProvider")
        // The first refresh stores the server's three folders, with two unread mails in INBOX.
        syncer.refreshFolders(7)
        val folderDao = appGraph<MailDatabase>("mailDatabaseProvider").folderDao()
        val inbox = { folderDao.getAllByAccountSorted(UUID).single { it.remoteFolderUid == INBOX } }
        assertEquals(3, folderDao.getAllByAccountSorted(UUID).size)
        assertEquals(2, inbox().unreadCount)
        // Unchanged list: the ETag goes out as If-None-Match, the 304 leaves the stored folders alone.
        s.mail.folders.getValue(INBOX).name = "Renamed unseen"
        syncer.refreshFolders(7)
        assertEquals("Inbox", inbox().folderName)

        val communicator = appGraph<MailCommunicatorProvider>("mailCommunicatorProvider").getMailCommunicator(UUID)
        val api = communicator.mailRestInterface
        // getAuthorization yields the bearer value that every call below passes as its first
        // argument.
        val auth = communicator.getAuthorization()
        assertEquals("Bearer token-7", auth)
        // With the revision minimum 2, only the later-added mail "Other" comes back. With 1, both
        // ids are returned, one per line.
        val headers = api.getMessagesHeaders(auth, null, null, "Folder/$INBOX/Mail", 10, listOf(REVISION_MIN_CONDITION_NAME + 2), null).execute()
        assertEquals(listOf("Other"), headers.body()!!.mail.map { it.subject })
        val ids = api.getMessagesIds(auth, null, null, "Folder/$INBOX/Mail", REVISION_MIN_CONDITION_NAME + 1, null).execute()
        assertEquals(setOf(m1, m2), ids.body()!!.string().lines().toSet())
        assertTrue(api.getMessageRFCHeader(auth, m1).execute().body()!!.string().contains("Subject: Hello"))
        assertEquals("Body text", api.getFullTextBody(auth, null, null, m1).execute().body()!!.string())
        // The HTML body wraps the plain text in a body element.
        assertTrue(api.getFullHtmlBody(auth, m1).execute().body()!!.string().contains("<body>Body text</body>"))
        assertEquals("PDF!", api.downloadAttachment(auth, m1, "a1", "application/pdf").execute().body()!!.string())

        // Marks m1 seen through a raw JSON body, and getMetaInfo then reports it seen.
        assertTrue(api.setFlagOnMessages(auth, """{"mailURIs":["$m1"],"seen":true}""".toRequestBody()).execute().isSuccessful)
        assertTrue(api.getMetaInfo(auth, m1).execute().body()!!.seen)
        // m2 is moved to TRASH, so a search for "oth" limited to TRASH finds it there.
        assertTrue(api.moveMessages(auth, MoveMailsBody(listOf(m2), TRASH)).execute().isSuccessful)
        assertEquals(listOf(m2), api.searchForMessages(auth, CompositeMailQueryRepresentation("oth", listOf(TRASH))).execute().body()!!.mail.map { it.mailURI })
        assertEquals(listOf(m1), api.markMailsAsSpam(auth, listOf(m1)).execute().body()!!.mail.map { it.mailURI })
        // After the delete call, m2's meta info answers 404.
        assertTrue(api.deleteMessages(auth, listOf(m2), false).execute().isSuccessful)
        assertEquals(404, api.getMetaInfo(auth, m2).execute().code())
        // A String body goes out as the JSON text itself, not as a quoted JSON string.
        assertTrue(api.sendDispositionNotification(auth, m1, """{"to":"bob"}""").execute().isSuccessful)
        assertEquals(listOf("mdnSubmissions" to """{"to":"bob"}"""), s.mail.mdnSubmissions)
    }

    @Test
    fun errorAnswersAndUnknownAccount() = io {
        val provider = appGraph<MailCommunicatorProvider>("mailCommunicatorProvider")
        // Both an unknown account uuid and an unknown account number end in
        // AccountUnavailableException.
        assertThrows(AccountUnavailableException::class.java) { provider.getMailCommunicator("nobody") }
        assertThrows(AccountUnavailableException::class.java) { appGraph<MailSyncer>("mailSyncerProvider").refreshFolders(99) }
        // A token the server refuses: the non-2xx answers become RequestExceptions.
        s.setToken("stale", "mail_rest")
        // statusCode carries the HTTP status, 401 for both the folder refresh and requestPAC.
        assertEquals(401, assertThrows(RequestException::class.java) { appGraph<MailSyncer>("mailSyncerProvider").refreshFolders(7) }.statusCode)
        assertEquals(401, assertThrows(RequestException::class.java) { provider.getMailCommunicator(UUID).requestPAC() }.statusCode)
    }
}
