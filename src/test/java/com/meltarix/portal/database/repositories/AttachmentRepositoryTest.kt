/*
 * Exercises an attachment repository wired to MailStorage's database, a MailCommunicatorProvider
 * built with a plain OkHttpClient and a fixed mail REST base URL, and a tracking plugin whose lazy
 * dependency must never be evaluated. The tests store, list, update and delete attachment rows for
 * two mails, switch the list of previewable file types, import a PGP key from a downloaded file
 * and build save-to-cloud URLs. The base URL matters only in the URLs the last test expects.
 */
package com.meltarix.portal.database.repositories

import com.meltarix.portal.account.Account
import com.meltarix.portal.commands.mail.rest.MailViewAttachmentNetworkExecutor
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.injection.DatabaseModule
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.network.ServerUrls
import com.meltarix.portal.notifications.NotificationSetting
import com.meltarix.portal.testutil.MailStorage
import com.meltarix.portal.testutil.io
import com.meltarix.portal.tracking.TrackingModulePlugin
import com.meltarix.portal.ui.attachment.preview.PgpKeyImport
import dagger.Lazy
import java.io.File
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AttachmentRepositoryTest {
    private val s = MailStorage()
    private val prefs = ComponentProvider.getApplicationComponent().getPreferences()
    /**
     * Port 9 on localhost; the save-to-cloud URLs expected below are built on this base.
     */
    private val servers = ServerUrls(s.context).apply { mailRestBaseUrl = "http://localhost:9/mail/" }
    private val communicators = MailCommunicatorProvider(s.context, prefs, OkHttpClient(), servers)
    private val repo = DatabaseModule.attachmentRepository(
        s.context, s.lazyDb, communicators, prefs, MailViewAttachmentNetworkExecutor(prefs, communicators),
        PgpKeyImport(s.context), Dispatchers.IO, TrackingModulePlugin(s.context, prefs, Lazy { error("unused") }),
    )

    /**
     * Every attachment is a 2048-byte file named after its id and stored under att/ plus that id;
     * only the inline flag and cid vary.
     */
    private fun add(mailId: Long, id: Int, inline: Boolean, cid: String? = null) =
        repo.addAttachment("att/$id", null, mailId, "file$id.pdf", null, 2048, id, null, null, 0, inline, null, cid)

    @Test
    fun storesListsUpdatesAndDeletesAttachmentsOfMails() = io {
        // Mail 1 gets three attachments, with a2 the only inline one and carrying cid2. Mail 2
        // gets one attachment that mail 1's queries must not return.
        val a1 = add(1, 1, false); val a2 = add(1, 2, true, "cid2"); add(1, 3, false); add(2, 1, false)
        assertEquals(listOf(1, 2, 3).map { "file$it.pdf" }, repo.getAllAttachmentsToView(1, 7).map { it.name })
        assertEquals(listOf(a2), repo.getAllInlineAttachments(1, 7).map { it.id })
        assertEquals(listOf("file1.pdf", "file3.pdf"), repo.getAllNonInlineAttachmentsToView(1, 7).map { it.name })
        assertEquals(2, repo.getNonInlineAttachmentsCount(1))
        assertEquals(a2, repo.getAttachmentByCid(1, "cid2", 7)!!.id)
        assertEquals(a1, repo.getAttachmentIdForMail(1, 1))
        val items = repo.getMailListAttachmentItems(1)
        assertEquals(listOf("file1.pdf", "file3.pdf"), items.map { it.name })
        // The list items carry only the non-inline files, and their size text starts with 2 for
        // 2048 bytes.
        assertTrue(items[0].size.startsWith("2"))

        // Reports one updated row and stores status 3 along with the path.
        assertEquals(1, repo.updateAttachmentLocalPathURI(a1, 3, "file:///x/y.pdf"))
        repo.updateAttachmentURI(2, a1, "wrong/mail")
        // The last URI update for mail 1 wins: the read below shows att/new.
        repo.updateAttachmentURI(1, a1, "att/new")
        assertEquals(1, repo.updateAttachmentStatusById(a2, 4))
        with(repo.getAttachment(a1, 7)!!) { assertTrue(status == 3 && uri == "att/new" && localPathUri == "file:///x/y.pdf") }
        assertEquals("/x/y.pdf", repo.getAttachmentLocalPathUri(a1)?.path)
        // An attachment without a local path gives null, also when it is looked up by cid.
        assertNull(repo.getAttachmentLocalPathUri(a2)) // not downloaded yet
        assertNull(repo.getInlineAttachmentLocalPathUri(1, "cid2"))
        assertEquals(4, repo.getAttachment(a2, 7)!!.status)

        // Deletes attachments for 39,999 mail ids in a single call, which empties mail 2's list.
        repo.deleteAttachmentsByMailIds((2L..40_000L).toList())
        assertTrue(repo.getAttachments(2, 7).isEmpty())
        // Clearing mail 1 removes its attachments as well.
        repo.removeAllAttachments(1)
        assertNull(repo.getAttachment(a1, 7))
    }

    @Test
    fun storedPreviewTypesReplaceTheFallback() = io {
        // Before any list is stored, a fallback applies that includes docx but not pdf.
        assertTrue(repo.isPreviewSupported("docx"))
        assertFalse(repo.isPreviewSupported("pdf"))
        // A stored list replaces the fallback entirely, and a stored empty list leaves even pdf
        // unsupported.
        repo.storeAttachmentPreviewSupportedFileTypes(listOf("pdf"))
        assertTrue(repo.isPreviewSupported("pdf"))
        assertFalse(repo.isPreviewSupported("docx"))
        repo.storeAttachmentPreviewSupportedFileTypes(emptyList())
        assertFalse(repo.isPreviewSupported("pdf"))
    }

    @Test
    fun publicKeyAttachmentsAreImportedAndAttachmentsGoToTheCloudByTheirServerUrl() = io {
        // MIME type and extension match regardless of case, and a .asc file counts even as
        // text/plain.
        assertTrue(repo.isAttachmentPublicKeyFile("Application/PGP-Keys", "Key.ASC"))
        assertTrue(repo.isAttachmentPublicKeyFile("text/plain", "k.asc"))
        assertFalse(repo.isAttachmentPublicKeyFile("text/plain", "k.txt"))

        val key = "-----BEGIN PGP PUBLIC KEY BLOCK-----\nabc\n-----END PGP PUBLIC KEY BLOCK-----"
        val file = File(s.context.filesDir, "k.asc").apply { writeText("hello\n$key\nbye") }
        val id = add(1, 1, false)
        repo.updateAttachmentLocalPathURI(id, 3, file.path)
        // The import finds the key block inside the surrounding text of the downloaded file and
        // emits exactly that block.
        val event = repo.triggerPgpKeyImport(repo.getAttachment(id, 7)!!).blockingFirst()
        assertEquals(key, event.publicKey)

        // Account 7 must exist for the cloud URL, which is the base URL followed by the
        // attachment's server path. An unknown account makes the observable fail.
        prefs.addAccount(Account(7, "acc7", "x@example.org", "brand", "1", "http://localhost/ott", false, NotificationSetting()))
        val upload = repo.getSaveToCloudObservable(1, "folders/INBOX/att/1", 7)
        assertEquals("http://localhost:9/mail/folders/INBOX/att/1", upload.blockingFirst())
        assertTrue(repo.getSaveToCloudObservable(1, "x", 99).materialize().blockingFirst().isOnError)
    }
}
