/*
 * Checks the PDF preview download of an attachment repository that DatabaseModule builds from the
 * app graph's database, communicators and tracking plugin. A mail with one attachment is stored on
 * the mail server and in the local database. Each test adds attachment rows for that mail and asks
 * for previews. The server records the hashed account id of each preview request, and the tests
 * read those ids to see which requests carried which id.
 */
package com.meltarix.portal.database.repositories

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.utils.Generator
import com.meltarix.portal.commands.mail.rest.MailViewAttachmentNetworkExecutor
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.injection.DatabaseModule
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.stubs.server.MailRestServer.Companion.INBOX
import com.meltarix.portal.testutil.MailStandIns
import com.meltarix.portal.testutil.appGraph
import com.meltarix.portal.testutil.io
import com.meltarix.portal.tracking.TrackingModulePlugin
import com.meltarix.portal.ui.attachment.preview.PgpKeyImport
import dagger.Lazy
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AttachmentPreviewTest {

    private val s = MailStandIns()
    private val db = appGraph<MailDatabase>("mailDatabaseProvider")
    private val preferences = ComponentProvider.getApplicationComponent().getPreferences()
    private val communicators = appGraph<MailCommunicatorProvider>("mailCommunicatorProvider")
    private val repository = DatabaseModule.attachmentRepository(
        s.app, Lazy { db }, communicators, preferences, MailViewAttachmentNetworkExecutor(preferences, communicators),
        PgpKeyImport(s.app), Dispatchers.IO, appGraph<TrackingModulePlugin>("trackingModulePluginProvider"),
    )
    /**
     * A large body, so a disconnect can land in the middle of it.
     */
    private val content = "x".repeat(200_000)
    private val mailUri = s.mail.addMail(INBOX, "Doc", "bob@example.org", "see attached", mapOf("a1" to content.toByteArray()))
    private val mailId = runBlocking {
        // The local mail row points at the server mail as Mail/ followed by its URI, and the
        // attachment URIs below extend that path.
        db.mailDao().insert(Generator.mailEntity(id = 0, remoteMailUid = "Mail/$mailUri", accountId = 7, accountUid = MailStandIns.UUID))
    }

    @After
    fun tearDown() = s.close()

    private fun attachment(name: String) =
        repository.addAttachment("Mail/$mailUri/Attachment/$name", null, mailId, "$name.pdf", "application/pdf", 1, 1, null, null, 0, false, null, null)

    /**
     * Account 7 owns the mail; any other id exercises the wrong-account case.
     */
    private fun preview(attachmentId: Long, accountId: Long = 7) = runBlocking { repository.downloadAttachmentPdfPreview(attachmentId, accountId) }

    @Test
    fun downloadsPreviewIntoCacheFileOnceWithHashedId() = io {
        val id = attachment("a1")
        val path = preview(id)!!
        // The preview lands in the cache as attachment_preview_ plus the attachment id plus .temp,
        // and it holds the server's preview text.
        assertEquals(File(s.app.cacheDir, "attachment_preview_$id.temp").path, path)
        assertEquals("%PDF preview of a1\n$content", File(path).readText())
        assertEquals(path, preview(id))
        // The second call returns the cached path without asking again, so only one hashed id was
        // recorded.
        assertEquals(listOf(s.account.hashedAccountId), s.mail.previewHashedIds)
    }

    @Test
    fun failuresLeaveNoFileAndTrackingOptOutSendsNoId() = io {
        val id = attachment("a1")
        val file = File(s.app.cacheDir, "attachment_preview_$id.temp")
        val standIn = s.mail
        // The stand-in's answer cut off in the middle of the body: the partial file is removed.
        s.mail.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                standIn.dispatch(request).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)
        }
        assertNull(preview(id))
        assertFalse(file.exists())
        s.mail.server.dispatcher = standIn
        // An unknown attachment and a wrong account both give null. Of the three failed calls,
        // only one left a hashed id on the server.
        assertNull(preview(attachment("missing")))
        assertNull(preview(id, accountId = 99))
        assertEquals(1, s.mail.previewHashedIds.size)

        // With tracking disallowed for account 7, the preview still downloads, but the recorded id
        // is empty.
        appGraph<TrackingModulePlugin>("trackingModulePluginProvider").setBrainTrackingAllowed(7, false)
        assertTrue(File(preview(id)!!).readText().endsWith(content))
        assertEquals(listOf(s.account.hashedAccountId, ""), s.mail.previewHashedIds)
    }
}
