/*
 * Drives the brain tracking endpoint against a stub tracking server and reads its DAO to see when
 * pixels are kept locally and when they are sent as batches. Each batch request carries one e
 * query value per event, with the section in field 1 and the labels in field 2 after splitting on
 * semicolons. setUp points the batch URL at the stub before restarting the app component, so the
 * endpoint and DAO taken from the graph afterwards send there.
 */
package com.meltarix.portal.android.mail.tracking.endpoints

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.meltarix.portal.android.emigdomains.BuildConfig
import com.meltarix.portal.android.mail.tracking.TrackerSection
import com.meltarix.portal.android.mail.tracking.brain.BrainTrackingEventDao
import com.meltarix.portal.android.mail.tracking.data.TrackingAccountInfo
import com.meltarix.portal.network.ServerUrls
import com.meltarix.portal.stubs.server.TrackingServer
import com.meltarix.portal.testutil.accountInApp
import com.meltarix.portal.testutil.appGraph
import com.meltarix.portal.testutil.io
import com.meltarix.portal.testutil.pollUntil
import com.meltarix.portal.testutil.restartAppComponent
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BrainEndpointTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val tracking = TrackingServer()
    private lateinit var endpoint: BrainEndpoint
    private lateinit var dao: BrainTrackingEventDao
    /**
     * Lazy, but read in setUp right after the component restart, so every test sees the hashed id
     * of account 5 from the rebuilt graph.
     */
    private val hashedId5 by lazy { accountInApp(5L).hashedAccountId }

    @Before
    fun setUp() {
        ServerUrls(context).trackingBatchUrl = tracking.batchUrl
        restartAppComponent()
        endpoint = appGraph("brainEndpointProvider")
        dao = appGraph("brainTrackingEventDaoProvider")
        hashedId5
    }

    @After
    fun tearDown() {
        tracking.server.shutdown()
    }

    /** Submits and waits until the event is stored (or sent with what was stored). */
    private fun submit(accountId: Long?, section: TrackerSection, labels: String?) {
        // Both counts are taken before the submit. The poll ends when either one grows, because a
        // submit can send a batch instead of adding a row.
        val (events, requests) = dao.getAllEvents().size to tracking.server.requestCount
        endpoint.submitPixel(context, accountId?.let { TrackingAccountInfo(it, null) }, section, labels)
        pollUntil { dao.getAllEvents().size > events || tracking.server.requestCount > requests }
    }

    /**
     * Waits up to 60 seconds for the next request; the !! turns a timeout into a test failure.
     */
    private fun nextBatch(): HttpUrl = tracking.server.takeRequest(60, TimeUnit.SECONDS)!!.requestUrl!!

    /**
     * Field 1 is the section; field 2 holds the labels, which the first test reads directly.
     */
    private fun HttpUrl.sections() = queryParameterValues("e").map { it!!.split(";")[1] }

    @Test
    fun eventsAreStoredAndATestGroupChangeSendsThatAccountsBatch() = io {
        submit(5, TrackerSection("mail.read"), "?a=1&b=2")
        // The leading ? is dropped and the rest is split on &, so "?a=1&b=2" is stored as [a=1,
        // b=2].
        assertEquals(listOf("a=1", "b=2"), dao.getAllEvents().single().labels)
        submit(6, TrackerSection("other"), null)
        // The test-group change sends account 5's events only. Account 6's event stays stored, as
        // the final poll shows.
        submit(5, TrackerSection.TESTGROUP_CHANGED, "groupB")

        val batch = nextBatch()
        // The batch carries the changed group as testgroup, the account's hid and the app's
        // version name.
        assertEquals(listOf("groupB", hashedId5, BuildConfig.MAIL_VERSION_NAME), listOf("testgroup", "hid", "appversion").map { batch.queryParameter(it) })
        assertEquals(listOf("mail.read", "event.testgroup.changed"), batch.sections())
        assertEquals("a=1&b=2", batch.queryParameterValues("e")[0]!!.split(";")[2])
        pollUntil { dao.getAllEvents().map { it.accountId } == listOf(6L) }
    }

    @Test
    fun labelRulesAndFlushOfAllAccountsPast1000CharactersOrOnAppVersionChange() = io {
        // Labels containing a comma are refused with IllegalArgumentException before anything is
        // stored.
        assertThrows(IllegalArgumentException::class.java) { endpoint.submitPixel(context, null, TrackerSection("x"), "a,b") }
        submit(6, TrackerSection("short"), null)
        // Section lengths for account 5 add up to 600 + 400 = 1000, which is still kept.
        submit(5, TrackerSection("s".repeat(600)), null)
        submit(5, TrackerSection("t".repeat(400)), null) // exactly 1000: kept
        assertEquals(3, dao.getAllEvents().size)
        // One more character makes the total 1001, so every account is flushed: one batch per
        // account.
        submit(5, TrackerSection("u"), null)

        // Sorted by event count because the two batches can arrive in either order. Account 6's
        // batch has one event and no hid; account 5's has three, including "u".
        val batches = listOf(nextBatch(), nextBatch()).sortedBy { it.queryParameterValues("e").size }
        assertEquals(listOf(null, hashedId5), batches.map { it.queryParameter("hid") })
        assertEquals(listOf(1, 3), batches.map { it.sections().size })
        pollUntil { dao.getAllEvents().isEmpty() }

        submit(6, TrackerSection("short"), null)
        // An app-version change with no account is expected to produce two batches, both with
        // appversion 9.9.
        submit(null, TrackerSection.APPVERSION_CHANGED, "9.9")
        val versionBatches = listOf(nextBatch(), nextBatch())
        assertEquals(listOf("9.9", "9.9"), versionBatches.map { it.queryParameter("appversion") })
        assertNull(versionBatches[0].queryParameter("testgroup"))
    }

    @Test
    fun forceSendSendsStoredEventsOrRetriesTheQueuedPixels() = io {
        // With the stub refusing requests, a sent batch is not written back to the DAO.
        tracking.available = false
        submit(5, TrackerSection("a"), null)
        // A stored event makes forceSend send it at once.
        endpoint.forceSend()
        nextBatch() // refused by the server: stays queued
        assertEquals(0, dao.getAllEvents().size)

        tracking.available = true
        endpoint.forceSend() // nothing stored: the pixel queue is triggered
        // One recorded batch holding section "a" shows the queued pixel was retried and arrived.
        pollUntil { tracking.batches.size == 1 }
        assertEquals(listOf("a"), tracking.batches.single().sections())
    }
}
