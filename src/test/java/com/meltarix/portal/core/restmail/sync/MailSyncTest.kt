/*
 * Runs the host screen under Robolectric against a MailRestServer and checks that what the server
 * holds shows up in the mail list, the navigation drawer and the local databases. Each test
 * launches HostActivity with the drawer open and taps drawer entries through the Compose rule. It
 * then polls with waitFor until list rows, view models or Room tables reflect the server. Changes
 * made on the server mid-test show up only after another Refresh tap. The last test also stops the
 * server, so the read and delete commands are kept and then sent once the app starts again.
 */
package com.meltarix.portal.core.restmail.sync

import android.graphics.Typeface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.core.view.GravityCompat
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.test.core.app.ActivityScenario
import com.meltarix.portal.MailApplication
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.OperationStoreDatabase
import com.meltarix.portal.database.repositories.MailRepository
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.view.MailListFragment
import com.meltarix.portal.model.Folder
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerParams
import com.meltarix.portal.network.ServerUrls
import com.meltarix.portal.stubs.server.MailRestServer
import com.meltarix.portal.stubs.server.MailRestServer.Companion.INBOX
import com.meltarix.portal.stubs.server.MailRestServer.Companion.SPAM
import com.meltarix.portal.stubs.server.MailRestServer.Companion.TRASH
import com.meltarix.portal.testutil.app
import com.meltarix.portal.testutil.appGraph
import com.meltarix.portal.testutil.io
import com.meltarix.portal.testutil.mailAccount
import com.meltarix.portal.smartinbox.newsletter.NewsletterSmartViewFragment
import com.meltarix.portal.testutil.waitFor
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.maildetails.MailDetailsActivity
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class MailSyncTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * The app's REST base URL points at this server for the whole test, and tearDown shuts the
     * server down.
     */
    private val mail = MailRestServer("token").also { ServerUrls(app()).mailRestBaseUrl = it.baseUrl }
    @After fun tearDown() = mail.server.shutdown()

    private lateinit var params: NavigationDrawerParams
    private lateinit var list: MailListFragment
    /**
     * These are the list view's current children only, and binding!! throws once the fragment's
     * view is gone.
     */
    private val rows get() = list.binding!!.mailListView
    private fun sender(row: Int) = rows.getChildAt(row).findViewById<TextView>(R.id.mailListSender)
    /**
     * Rows without a sender view are skipped, and because the result is a set, repeated senders
     * collapse into one entry.
     */
    private fun senders() = (0 until rows.childCount).mapNotNull { sender(it)?.text?.toString() }.toSet()
    /**
     * Reduces the selected folder to its id and virtual flag so it compares equal to the drawer's
     * selected Folder. It throws if no folder has been selected yet.
     */
    private fun shownFolder() = list.viewModel.selectedFolderChangedLiveData.value!!.let { Folder(it.id, it.isVirtual) }

    /** Starts the app's screen with its drawer open; [tap] clicks drawer entries. */
    private fun launch() = ActivityScenario.launch(HostActivity::class.java).onActivity {
        params = NavigationDrawerParams(it)
        list = it.currentMainFragment as MailListFragment
        // The drawer opens without animation, so its entries are composed at once for tap.
        it.findViewById<DrawerLayout>(de.web.mobile.android.mail.R.id.host_drawer_layout).openDrawer(GravityCompat.START, false)
    }

    private fun tap(text: String) {
        // Waits up to 60 seconds for the text to be composed. onNodeWithText then needs exactly
        // one match, so a text shown twice fails the click.
        compose.waitUntil(60_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(text).performScrollTo().performClick()
    }

    @Test
    fun shownFolderGetsTheServersMailsAndRefreshMirrorsFoldersAndBringsNewMails() {
        // The sender is marked trusted with an image URL, and an extra server folder named old
        // exists at first.
        mail.addMail(INBOX, "Hello", "bob@example.org", "")
        mail.trustedSenders["bob@example.org"] = "http://localhost/bob.png"
        mail.folders["old"] = MailRestServer.Folder("Old", 0)
        mailAccount(7)
        launch()
        tap("Refresh")
        tap("Inbox")
        waitFor { senders() == setOf("bob@example.org") }
        // The unread sender is shown in bold, and the trusted image carries the sender's image URL
        // as its content description.
        assertEquals(Typeface.BOLD, sender(0).typeface.style)
        assertEquals("http://localhost/bob.png", rows.getChildAt(0).findViewById<View>(R.id.mailListTrustedImage).contentDescription)
        assertEquals(shownFolder(), params.viewModel.selectedFolder.value) // the drawer marks it

        mail.addMail(INBOX, "Again", "eve@example.org", "")
        mail.folders.remove("old")
        // The server drops old and renames the spam folder, and the next Refresh has to mirror
        // both changes.
        mail.folders.getValue(SPAM).name = "Junk"
        tap("Refresh")
        waitFor { senders() == setOf("bob@example.org", "eve@example.org") }
        val db = appGraph<MailDatabase>("mailDatabaseProvider")
        // The stored folder paths now match the server exactly: old is gone and the rename has
        // been taken over.
        assertEquals(setOf("Inbox", "Junk", "Trash"), io { db.folderDao().getAllByAccountSorted("uuid-7") }.map { it.folderPath }.toSet())
        // Both inbox mails of account 7 count as new in the synced folder.
        assertEquals(2, io { appGraph<MailRepository>("mailRepositoryProvider").getNewMailsInSyncedFolder(7, 0) }.size)
    }

    @Test
    fun choosingAnotherAccountShowsItsInboxAndTheUnifiedInboxKeepsBothAccountsMail() {
        mail.addMail(INBOX, "Hello", "bob@example.org", "")
        mailAccount(8)
        // Only account 7's folders are fetched beforehand, and the first wait expects its one row.
        mailAccount(7)
        io { appGraph<MailSyncer>("mailSyncerProvider").refreshFolders(7) } // account 8's folders: fetched when it is chosen
        launch()
        waitFor { rows.childCount == 1 }
        tap("user8@example.org")
        var inbox8: Folder? = null
        // Polls the database until account 8's folder appears, which happens after its drawer
        // entry was tapped, and keeps that folder for the comparisons below.
        waitFor { io { appGraph<MailDatabase>("mailDatabaseProvider").folderDao().getFolder(8L, 0) }?.let { inbox8 = Folder(it.id, false) } != null }
        waitFor { shownFolder() == inbox8 && senders() == setOf("bob@example.org") }
        assertEquals(inbox8, params.viewModel.selectedFolder.value)
        val repo = appGraph<MailRepository>("mailRepositoryProvider")
        waitFor { io { repo.getMailsForFolder(-100, -200) }.size == 2 } // one uid, two accounts
    }

    @Test
    fun smartFoldersAndTheirMailsComeFromTheServer() {
        // The inbox holds two categorized mails and one plain mail, and the smart folders checked
        // below are built from them.
        mail.addMail(INBOX, "News", "news@example.org", "", category = 10)
        mail.addMail(INBOX, "Post", "friend@example.org", "", category = 14)
        mail.addMail(INBOX, "Hello", "bob@example.org", "")
        mailAccount(7)
        launch()
        tap("Refresh")
        tap("One Inbox")
        // One Inbox shows its categories header, and the header state reports two new mails.
        waitFor { list.binding!!.categoriesHeaderLayout.isVisible && list.viewModel.categoriesHeaderState.value!!.newMailsCount == 2 }
        tap("Newsletter")
        waitFor { senders() == setOf("news@example.org") }
        val smart = params.viewModel.folders.value.filter { it.isVirtual }.associate { it.name to it.unreadCount }
        // Three smart folders hold one unread mail each, and Contracts holds none.
        assertEquals(mapOf("Newsletter" to 1, "One Inbox" to 1, "Social media" to 1, "Contracts" to 0), smart)
        // Removing the server's SOCIAL folder makes Social media disappear from the drawer after
        // Refresh.
        mail.folders.remove("SOCIAL")
        tap("Refresh")
        waitFor { params.viewModel.folders.value.none { it.name == "Social media" } }

        // Clicking the newsletter row records the details intent on the host activity. A
        // MailDetailsActivity built from that intent must show the newsletter smart view as its
        // header.
        rows.getChildAt(0).findViewById<View>(R.id.mailListItemContent).performClick()
        val intent = shadowOf(list.requireActivity()).nextStartedActivity
        val details = Robolectric.buildActivity(MailDetailsActivity::class.java, intent).setup().get()
        waitFor { details.supportFragmentManager.findFragmentById(de.web.mobile.android.mail.R.id.mail_details_header) is NewsletterSmartViewFragment }
    }

    @Test
    fun swipedMailGoesToTheServersTrashAndOpenedMailIsReadThereAlsoAfterARestartBeforeItWasSent() {
        val first = mail.addMail(INBOX, "One", "ann@example.org", "")
        mailAccount(7)
        launch()
        tap("Refresh")
        tap("Inbox")
        waitFor { rows.childCount == 1 }
        swipe()
        // The swipe moves the mail into the server's trash.
        waitFor { mail.mails.getValue(first).folderUri == TRASH }

        val second = mail.addMail(INBOX, "Two", "ben@example.org", "")
        tap("Refresh")
        waitFor { rows.childCount == 1 }
        // The port is kept so that a new server can take over the same base URL later.
        val port = mail.server.port
        mail.server.shutdown()
        // Counts logged messages that contain stays stored. Two are expected, one for the read
        // flag and one for the delete.
        val failed = object : Timber.Tree() {
            var seen = 0
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { if (message.contains("stays stored")) seen++ }
        }.also { Timber.plant(it) }
        rows.getChildAt(0).findViewById<View>(R.id.mailListItemContent).performClick() // opened: marked read
        Robolectric.buildActivity(MailDetailsActivity::class.java, shadowOf(list.requireActivity()).nextStartedActivity).setup()
        swipe()
        waitFor { failed.seen == 2 }
        // A new MockWebServer listens on the old port with the same dispatcher, so the server's
        // mail state carries over.
        val restarted = MockWebServer().apply { dispatcher = mail; start(port) }
        (app() as MailApplication).onCreate() // the app starts again, the read flag and the delete still stored
        // After the restart, both stored commands reach the server and the operation store
        // empties.
        waitFor { mail.mails.getValue(second).run { folderUri == TRASH && seen } }
        val store = appGraph<OperationStoreDatabase>("operationStoreDatabaseProvider").operationStoreDao()
        waitFor { io { store.getAllCommands() }.isEmpty() }
        // Only the new server is shut down here; tearDown shuts down the stopped one.
        restarted.shutdown()
    }

    /** The user swipes the first row away to the left. */
    private fun swipe() {
        val row = rows.getChildAt(0)
        val down = SystemClock.uptimeMillis()
        // The gesture starts at 90% of the row width, and ten moves of 5% each end at 40%. For a
        // 1000 px wide row, that runs from 900 to 400.
        var x = row.width * 0.9f
        // send reads x when it is called, so each event carries the current position. Each event
        // is recycled after dispatch.
        fun send(action: Int, t: Long) = MotionEvent.obtain(down, down + t, action, x, 20f, 0).also { row.dispatchTouchEvent(it); it.recycle() }
        send(MotionEvent.ACTION_DOWN, 0)
        // Moves are 100 ms apart starting at 0 ms, and the up event follows at 1500 ms.
        repeat(10) { x -= row.width * 0.05f; send(MotionEvent.ACTION_MOVE, 100L * it) }
        send(MotionEvent.ACTION_UP, 1500)
        waitFor { row.computeScroll(); rows.childCount == 0 } // the settle runs on, as drawing would carry it
    }
}
