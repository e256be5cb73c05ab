package com.meltarix.portal.core.restmail.sync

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
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.view.MailListFragment
import com.meltarix.portal.model.Folder
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerParams
import com.meltarix.portal.stubs.server.MailRestServer.Companion.INBOX
import com.meltarix.portal.stubs.server.MailRestServer.Companion.SPAM
import com.meltarix.portal.stubs.server.MailRestServer.Companion.TRASH
import com.meltarix.portal.testutil.MailStandIns
import com.meltarix.portal.testutil.accountInApp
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
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class MailSyncTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val s = MailStandIns().also { org.robolectric.shadows.ShadowLog.stream = System.out; Timber.plant(Timber.DebugTree()) }
    @After fun tearDown() = s.close()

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
        s.mail.addMail(INBOX, "Hello", "bob@example.org", "")
        s.mail.folders["old"] = com.meltarix.portal.stubs.server.MailRestServer.Folder("Old", 0)
        launch()
        tap("Refresh")
        tap("Inbox")
        waitFor { senders() == setOf("bob@example.org") }
        assertEquals(Typeface.BOLD, sender(0).typeface.style)
        assertEquals(shownFolder(), params.viewModel.selectedFolder.value) // the drawer marks it

        s.mail.addMail(INBOX, "Again", "eve@example.org", "")
        s.mail.folders.remove("old")
        s.mail.folders.getValue(SPAM).name = "Junk"
        tap("Refresh")
        waitFor { senders() == setOf("bob@example.org", "eve@example.org") }
        val db = appGraph<MailDatabase>("mailDatabaseProvider")
        assertEquals(setOf("Inbox", "Junk", "Trash"), io { db.folderDao().getAllByAccountSorted(MailStandIns.UUID) }.map { it.folderPath }.toSet())
        assertEquals(2, io { appGraph<MailRepository>("mailRepositoryProvider").getNewMailsInSyncedFolder(7, 0) }.size)
    }

    @Test
    fun choosingAnotherAccountShowsItsInboxAndTheUnifiedInboxKeepsBothAccountsMail() {
        s.mail.addMail(INBOX, "Hello", "bob@example.org", "")
        val second = accountInApp(8)
        s.accountManager.setAuthToken(second.getAndroidAccount(s.app), "mail_rest", s.token)
        io { appGraph<MailSyncer>("mailSyncerProvider").run { refreshFolders(7); refreshFolders(8) } }
        launch()
        waitFor { rows.childCount == 1 }
        tap("user8@example.org")
        waitFor { list.viewModel.accountId == 8L && rows.childCount == 1 }
        assertEquals(shownFolder(), params.viewModel.selectedFolder.value)
        val unified = io { appGraph<MailRepository>("mailRepositoryProvider").getMailsForFolder(-100, -200) }
        assertEquals(2, unified.size)
    }

    @Test
    fun swipedMailGoesToTheServersTrashAlsoAfterARestartBeforeItWasSent() {
        val first = s.mail.addMail(INBOX, "One", "ann@example.org", "")
        launch()
        tap("Refresh")
        tap("Inbox")
        waitFor { rows.childCount == 1 }
        swipe()
        waitFor { s.mail.mails.getValue(first).folderUri == TRASH }

        val second = s.mail.addMail(INBOX, "Two", "ben@example.org", "")
        tap("Refresh")
        waitFor { rows.childCount == 1 }
        val port = s.mail.server.port
        s.mail.server.shutdown()
        val failed = object : Timber.Tree() {
            var seen = false
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { seen = seen || message.contains("stays stored") }
        }.also { Timber.plant(it) }
        swipe()
        waitFor { failed.seen }
        val restarted = MockWebServer().apply { dispatcher = s.mail; start(port) }
        ComponentProvider.init(s.app)
        (s.app as MailApplication).onCreate()
        waitFor { s.mail.mails.getValue(second).folderUri == TRASH }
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
