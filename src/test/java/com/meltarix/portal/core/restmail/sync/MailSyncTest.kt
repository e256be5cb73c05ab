package com.meltarix.portal.core.restmail.sync

import android.accounts.AccountManager
import android.graphics.Typeface
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.GravityCompat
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
import com.meltarix.portal.testutil.addAccount
import com.meltarix.portal.testutil.app
import com.meltarix.portal.testutil.appGraph
import com.meltarix.portal.testutil.io
import com.meltarix.portal.testutil.waitFor
import com.meltarix.portal.ui.HostActivity
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class MailSyncTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val mail = MailRestServer("token").also { ServerUrls(app()).mailRestBaseUrl = it.baseUrl }
    @After fun tearDown() = mail.server.shutdown()

    /** An account of the app that the sign-in stand-in gives the mail server's token. */
    private fun account(id: Long) = addAccount(id).getAndroidAccount(app()).let {
        shadowOf(AccountManager.get(app())).addAuthenticator(it.type)
        AccountManager.get(app()).setAuthToken(it, "mail_rest", "token")
    }

    private lateinit var params: NavigationDrawerParams
    private lateinit var list: MailListFragment
    private val rows get() = list.binding!!.mailListView
    private fun sender(row: Int) = rows.getChildAt(row).findViewById<TextView>(R.id.mailListSender)
    private fun senders() = (0 until rows.childCount).map { sender(it).text.toString() }.toSet()
    private fun shownFolder() = list.viewModel.selectedFolderChangedLiveData.value!!.let { Folder(it.id, it.isVirtual) }

    /** Starts the app's screen with its drawer open; [tap] clicks drawer entries. */
    private fun launch() = ActivityScenario.launch(HostActivity::class.java).onActivity {
        params = NavigationDrawerParams(it)
        list = it.currentMainFragment as MailListFragment
        it.findViewById<DrawerLayout>(de.web.mobile.android.mail.R.id.host_drawer_layout).openDrawer(GravityCompat.START, false)
    }

    private fun tap(text: String) {
        compose.waitUntil(5000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(text).performClick()
    }

    @Test
    fun shownFolderGetsTheServersMailsAndRefreshMirrorsFoldersAndBringsNewMails() {
        mail.addMail(INBOX, "Hello", "bob@example.org", "")
        mail.folders["old"] = MailRestServer.Folder("Old", 0)
        account(7)
        launch()
        tap("Refresh")
        tap("Inbox")
        waitFor { senders() == setOf("bob@example.org") }
        assertEquals(Typeface.BOLD, sender(0).typeface.style)
        assertEquals(shownFolder(), params.viewModel.selectedFolder.value) // the drawer marks it

        mail.addMail(INBOX, "Again", "eve@example.org", "")
        mail.folders.remove("old")
        mail.folders.getValue(SPAM).name = "Junk"
        tap("Refresh")
        waitFor { senders() == setOf("bob@example.org", "eve@example.org") }
        val db = appGraph<MailDatabase>("mailDatabaseProvider")
        assertEquals(setOf("Inbox", "Junk", "Trash"), io { db.folderDao().getAllByAccountSorted("uuid-7") }.map { it.folderPath }.toSet())
        assertEquals(2, io { appGraph<MailRepository>("mailRepositoryProvider").getNewMailsInSyncedFolder(7, 0) }.size)
    }

    @Test
    fun choosingAnotherAccountShowsItsInboxAndTheUnifiedInboxKeepsBothAccountsMail() {
        mail.addMail(INBOX, "Hello", "bob@example.org", "")
        account(8)
        account(7)
        io { appGraph<MailSyncer>("mailSyncerProvider").run { refreshFolders(7); refreshFolders(8) } }
        launch()
        waitFor { rows.childCount == 1 }
        tap("user8@example.org")
        val inbox8 = Folder(io { appGraph<MailDatabase>("mailDatabaseProvider").folderDao().getFolder(8L, 0) }!!.id, false)
        waitFor { shownFolder() == inbox8 && senders() == setOf("bob@example.org") }
        assertEquals(inbox8, params.viewModel.selectedFolder.value)
        val repo = appGraph<MailRepository>("mailRepositoryProvider")
        waitFor { io { repo.getMailsForFolder(-100, -200) }.size == 2 } // one uid, two accounts
    }

    @Test
    fun swipedMailGoesToTheServersTrashAlsoAfterARestartBeforeItWasSent() {
        val first = mail.addMail(INBOX, "One", "ann@example.org", "")
        account(7)
        launch()
        tap("Refresh")
        tap("Inbox")
        waitFor { rows.childCount == 1 }
        swipe()
        waitFor { mail.mails.getValue(first).folderUri == TRASH }

        val second = mail.addMail(INBOX, "Two", "ben@example.org", "")
        tap("Refresh")
        waitFor { rows.childCount == 1 }
        val port = mail.server.port
        mail.server.shutdown()
        val failed = object : Timber.Tree() {
            var seen = false
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { seen = seen || message.contains("stays stored") }
        }.also { Timber.plant(it) }
        swipe()
        waitFor { failed.seen }
        val restarted = MockWebServer().apply { dispatcher = mail; start(port) }
        (app() as MailApplication).onCreate() // the app starts again, the delete still stored
        waitFor { mail.mails.getValue(second).folderUri == TRASH }
        val store = appGraph<OperationStoreDatabase>("operationStoreDatabaseProvider").operationStoreDao()
        waitFor { io { store.getAllCommands() }.isEmpty() }
        restarted.shutdown()
    }

    /** The user swipes the first row away to the left. */
    private fun swipe() {
        val row = rows.getChildAt(0)
        val down = SystemClock.uptimeMillis()
        var x = row.width * 0.9f
        fun send(action: Int, t: Long) = MotionEvent.obtain(down, down + t, action, x, 20f, 0).also { row.dispatchTouchEvent(it); it.recycle() }
        send(MotionEvent.ACTION_DOWN, 0)
        repeat(10) { x -= row.width * 0.05f; send(MotionEvent.ACTION_MOVE, 100L * it) }
        send(MotionEvent.ACTION_UP, 1500)
        waitFor { row.computeScroll(); rows.childCount == 0 } // the settle runs on, as drawing would carry it
    }
}
