/*
 * Runs the host activity's mail list against an ad server and a click server, and follows inbox
 * ads from download through display, read and hide. With the pre-bidding toggle on for account 7,
 * two ads show above the one mail in the inbox and none in spam. Returning before the timeout kept
 * in inbox_ad_preferences makes no second query. A tap marks an ad read and calls its click URL,
 * and a swipe hides an ad while its mail row stays in the table. Once those preferences are
 * cleared, the next download replaces the stored ads. A closed ad server logs an IOException and
 * leaves the list at three rows.
 */
package com.meltarix.portal.repository

import android.graphics.Typeface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.criteo.publisher.advancednative.CriteoNativeLoader
import com.meltarix.portal.ads.inboxad.AdServerStandIn
import com.meltarix.portal.ads.inboxad.SmAdiInboxAd
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.utils.Generator
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.ads.CriteoImageLoader
import com.meltarix.portal.mail.maillist.view.MailListFragment
import com.meltarix.portal.model.Folder
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerParams
import com.meltarix.portal.testutil.addAccount
import com.meltarix.portal.testutil.app
import com.meltarix.portal.testutil.appGraph
import com.meltarix.portal.testutil.io
import com.meltarix.portal.testutil.waitFor
import com.meltarix.portal.testutil.waitUntil
import com.meltarix.portal.ui.HostActivity
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class InboxAdsRepositoryTest {

    @Test
    fun inboxShowsAdsAtTheirPositionsATapReadsOneAndASwipeHidesOneUntilTheNextDownloadDeletesIt() {
        val account = addAccount(7)
        // The toggle key starts with the account id 7 used throughout the test.
        app().getSharedPreferences("feature_toggles", 0).edit().putBoolean("7.CRITEO_INBOX_AD_PRE_BIDDING", true).commit()
        val adServer = AdServerStandIn().apply { start(app()) }
        val clicks = MockWebServer()
        // Only a1 has a click URL, on the click server, which the tap below must hit.
        adServer.putAds(account.hashedAccountId, listOf(SmAdiInboxAd("a1", listOf(clicks.url("/c1").toString())), SmAdiInboxAd("a2")))
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val params = NavigationDrawerParams(activity)
        val list = activity.currentMainFragment as MailListFragment
        // The first inserted folder becomes inbox and the second spam; the single mail, from Ann,
        // goes into the first.
        val (inbox, spam) = io {
            listOf(0, 3).map { params.mailDatabase.folderDao().insertNonSuspend(FolderEntity(accountId = 7, accountUid = "uuid-7", folderType = it, folderName = "f$it", folderPath = "f$it")) }
                .also { (inbox) -> params.mailDatabase.mailDao().insertNonSuspend(Generator.mailEntity(1, "m1", 7, "uuid-7", sender = "Ann", folderId = inbox)) }
        }
        val rows: RecyclerView = list.binding!!.mailListView
        // Rows by adapter position; the non-null assertion fails if the row isn't laid out.
        fun row(i: Int): View = rows.findViewHolderForAdapterPosition(i)!!.itemView
        fun senders() = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.mailListSender).text.toString() }
        fun open(folder: Long) = params.onFolderSelected(7, Folder(folder, false))

        open(inbox)
        waitUntil(120_000) { senders() == listOf("Ad", "Ad", "Ann") } // the first JSON answers are slow on a busy machine
        // An unread ad's sender shows in bold; the tap below turns it normal.
        assertEquals(Typeface.BOLD, row(0).findViewById<TextView>(R.id.mailListSender).typeface.style)
        // Loading the inbox also installs the app's image loader for native ads.
        assertTrue(CriteoNativeLoader.currentImageLoader is CriteoImageLoader)
        open(spam) // ads in spam are off
        waitFor { rows.childCount == 0 }
        open(inbox) // before the timeout
        waitFor { rows.childCount == 3 }
        // Still one query: opening the inbox again reuses the first download.
        assertEquals(1, adServer.receivedQueries.size)

        row(0).findViewById<View>(R.id.mailListItemContent).performClick()
        waitFor { (row(0).findViewById<TextView>(R.id.mailListSender).typeface?.style ?: 0) == Typeface.NORMAL }
        // The click server must get a1's click path within 60 s.
        assertEquals("/c1", clicks.takeRequest(60, TimeUnit.SECONDS)!!.path)
        // The ad DAO comes from the app graph's provider field, the same database the app writes
        // to.
        val ads = appGraph<InboxAdRoomDatabase>("inboxAdRoomDatabaseProvider").inboxAdDao()
        assertTrue(io { ads.getInboxAdByUuid("a1")!!.read })

        // Swipes the second ad, a2; the wait below runs computeScroll so the fling's animation
        // finishes.
        val swiped = swipe(row(1))
        waitFor { swiped.computeScroll(); senders() == listOf("Ad", "Ann") }
        val mails = params.mailDatabase.mailDao()
        // The hidden ad is gone from the list, but its mail row remains in the table.
        assertEquals(listOf("a1", "a2", "m1"), io { mails.getMails(inbox, "uuid-7").map { it.remoteMailUid }.sorted() })
        // The next download has a1 and a3, so a2 must be deleted and a3 inserted.
        adServer.putAds(account.hashedAccountId, listOf(SmAdiInboxAd("a1"), SmAdiInboxAd("a3")))
        val prefs = app().getSharedPreferences("inbox_ad_preferences", 0)
        prefs.edit().clear().commit() // past the timeout
        // Switching to spam and back makes the inbox load ads again.
        open(spam)
        open(inbox)
        waitFor { io { mails.getMails(inbox, "uuid-7").map { it.remoteMailUid }.sorted() } == listOf("a1", "a3", "m1") }

        val errors = CopyOnWriteArrayList<Throwable?>()
        // Collects only the logged throwables, to spot the IOException from the closed server.
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { errors += t }
        })
        adServer.close()
        prefs.edit().clear().commit()
        open(spam)
        open(inbox)
        // The failed download leaves the stored ads in place, so the list still has three rows.
        waitFor { errors.any { it is IOException } && rows.childCount == 3 }
        clicks.shutdown()
    }

    /** A quick leftward fling over the row, as a finger makes it; computeScroll runs its animation. */
    private fun swipe(row: View): View {
        val down = SystemClock.uptimeMillis()
        // Four events 10 ms apart, at x = 90%, 80%, 70% and 60% of the row's width and y = 10: a
        // move of 30% of the width to the left.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEachIndexed { i, action ->
            MotionEvent.obtain(down, down + 10L * i, action, row.width * (0.9f - 0.1f * i), 10f, 0).let { row.dispatchTouchEvent(it); it.recycle() }
        }
        // Returned so the caller can keep calling its computeScroll.
        return row
    }
}
