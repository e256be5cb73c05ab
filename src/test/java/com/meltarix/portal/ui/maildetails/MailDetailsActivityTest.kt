package com.meltarix.portal.ui.maildetails

import android.view.View
import android.widget.TextView
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.MailVirtualFolderXRefEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.android.database.utils.Generator
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.maillist.view.MailListFragment
import com.meltarix.portal.model.Folder
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerParams
import com.meltarix.portal.smartinbox.newsletter.NewsletterSmartViewFragment
import com.meltarix.portal.stubs.server.MailRestServer
import com.meltarix.portal.testutil.MailStandIns
import com.meltarix.portal.testutil.io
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
    private val standIns = MailStandIns()
    @After fun tearDown() = standIns.close()

    @Test
    fun tappedRowOpensSenderSubjectNewsletterHeaderAndFetchedBodyAndMarksRead() {
        ComponentProvider.getApplicationComponent().getPreferences().setSelectedAccount(standIns.account)
        val uri = standIns.mail.addMail(MailRestServer.INBOX, "Hello", "ann@example.org", "Body text")
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val params = NavigationDrawerParams(host)
        val db = params.mailDatabase
        val inbox = io {
            val newsletter = db.virtualFolderDao().insertNonSuspend(VirtualFolderEntity(remoteUid = "n", accountId = "uuid-7", folderType = "newsletter"))
            val inbox = db.folderDao().insertNonSuspend(FolderEntity(accountId = 7, accountUid = "uuid-7", folderType = 0, folderName = "Inbox", folderPath = "INBOX"))
            db.mailDao().insertNonSuspend(Generator.mailEntity(1, uri, 7, "uuid-7", sender = "Ann", folderId = inbox, isUnread = true))
            db.mailVirtualFolderXRefDao().insertOrUpdateList(listOf(MailVirtualFolderXRefEntity(1, newsletter, "uuid-7", "MAIL")))
            inbox
        }
        params.onFolderSelected(7, Folder(inbox, false))
        val rows = (host.currentMainFragment as MailListFragment).binding!!.mailListView
        waitFor { rows.childCount == 1 }
        rows.getChildAt(0).findViewById<View>(R.id.mailListItemContent).performClick()

        val details = Robolectric.buildActivity(MailDetailsActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        fun text(id: Int) = details.findViewById<TextView>(id).text.toString()
        waitFor { text(R.id.mail_details_body).isNotEmpty() }
        val stored = io { db.mailDao().getMail(1)!! }
        assertEquals("Body text", text(R.id.mail_details_body))
        assertEquals("Body text", stored.textBody)
        assertFalse(stored.isUnread)
        assertEquals("Ann", text(R.id.mail_details_sender))
        assertEquals(stored.subject, text(R.id.mail_details_subject))
        assertTrue(details.supportFragmentManager.findFragmentById(R.id.mail_details_header) is NewsletterSmartViewFragment)
    }
}
