/*
 * Runs one mail end to end. The mail server holds one inbox mail with two attachments, and the
 * syncer loads the folders for account 7. `HostActivity` lists the mail, and the tap on its row
 * produces the intent that builds `MailDetailsActivity`. The test then waits for the body, the
 * attachment rows and the server's seen flag. After that it checks the stored mail, that a fresh
 * sync keeps the mail read, and that each attachment opens with its type and content.
 */
package com.meltarix.portal.ui.maildetails

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.meltarix.portal.core.restmail.sync.MailSyncer
import com.meltarix.portal.mail.maillist.view.MailListFragment
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerParams
import com.meltarix.portal.stubs.server.MailRestServer
import com.meltarix.portal.network.ServerUrls
import com.meltarix.portal.testutil.app
import com.meltarix.portal.testutil.appGraph
import com.meltarix.portal.testutil.io
import com.meltarix.portal.testutil.mailAccount
import com.meltarix.portal.testutil.waitFor
import com.meltarix.portal.ui.HostActivity
import de.web.mobile.android.mail.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MailDetailsActivityTest {
    /**
     * The base URL is set while the test instance is built, so it is in place before any test body
     * runs.
     */
    private val mail = MailRestServer("token").also { ServerUrls(app()).mailRestBaseUrl = it.baseUrl }
    @After fun tearDown() = mail.server.shutdown()

    @Test
    fun tappedRowOpensSenderSubjectFetchedBodyAndAttachmentsAndMarksReadOnTheServer() {
        val account = mailAccount(7)
        val files = mapOf("a.png" to "PNG".toByteArray(), "b.docx" to "DOC".toByteArray())
        val uri = mail.addMail(MailRestServer.INBOX, "Hello", "ann@example.org", "Body text", files)
        val syncer = appGraph<MailSyncer>("mailSyncerProvider")
        // Account id 7 has to match `mailAccount(7)`; otherwise the list would stay empty and the
        // wait below would time out after 60 s.
        io { syncer.refreshFolders(7) }
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val db = NavigationDrawerParams(host).mailDatabase
        val rows = (host.currentMainFragment as MailListFragment).binding!!.mailListView
        waitFor { rows.childCount == 1 } // the inbox's mail from the server
        rows.getChildAt(0).findViewById<View>(R.id.mailListItemContent).performClick()

        // Robolectric records the started intent but does not launch it, so the details activity
        // is built from that intent by hand.
        val details = Robolectric.buildActivity(MailDetailsActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        fun text(id: Int) = details.findViewById<TextView>(id).text.toString()
        val attachments = details.findViewById<ViewGroup>(R.id.mail_details_attachments)
        // Fetching the body, listing the attachments and marking the mail read run asynchronously,
        // so the test waits for all three together before asserting.
        waitFor { text(R.id.mail_details_body).isNotEmpty() && attachments.childCount == 2 && mail.mails.getValue(uri).seen }
        val stored = io { db.mailDao().getMail(account.uuid, uri)!! }
        assertEquals("Body text", text(R.id.mail_details_body))
        assertEquals("Body text", stored.textBody)
        assertEquals("ann@example.org", text(R.id.mail_details_sender))
        assertEquals("Hello", text(R.id.mail_details_subject))
        // Pulls the mail list from the server again and re-reads the row, so the read flag shown
        // is the server's and not only the local write.
        io { syncer.refreshMails(7, stored.folderId) }
        assertFalse(io { db.mailDao().getMail(stored.id)!! }.isUnread) // the server's flag agrees

        // `mapOf` keeps insertion order, so row 0 is a.png and row 1 is b.docx. Each row's label
        // must start with that name. The click's started intent yields its MIME type and the bytes
        // read back through the content resolver.
        fun open(row: Int): Pair<String?, String> {
            assertTrue((attachments.getChildAt(row) as TextView).text.startsWith(files.keys.elementAt(row)))
            attachments.getChildAt(row).performClick()
            var intent: Intent? = null
            waitFor { shadowOf(details).nextStartedActivity?.also { intent = it } != null }
            return intent!!.type to details.contentResolver.openInputStream(intent!!.data!!)!!.use { String(it.readBytes()) }
        }
        assertEquals("image/png" to "PNG", open(0))
        // Once opened, the first attachment is stored locally under a file: URI.
        assertTrue(io { db.attachmentDao().getAttachments(stored.id) }[0].localPathUri!!.startsWith("file:"))
        // The .docx is handed out as a PDF preview, not in its own type.
        open(1).let { (type, content) -> assertTrue(type == "application/pdf" && content.startsWith("%PDF preview of b.docx")) }
    }
}
