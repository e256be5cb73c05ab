package com.meltarix.portal.mail.maillist.ads

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.criteo.publisher.Criteo
import com.criteo.publisher.advancednative.CriteoNativeLoader
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.android.database.room.entities.InboxAdData
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.injection.MailUiModule
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.testutil.accountInApp
import com.meltarix.portal.testutil.appGraph
import com.meltarix.portal.testutil.io
import com.meltarix.portal.testutil.restartAppComponent
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.runTest
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CriteoAndInboxAdReadTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var adapter: MailListModuleAdapter

    @Before
    fun setUp() {
        restartAppComponent()
        adapter = appGraph("mailListModuleAdapterImplProvider")
    }

    @After
    fun tearDown() {
        Criteo.prices.clear()
        Criteo.unansweredAdUnits.clear()
    }

    @Test
    fun criteoBidOnlyWithAdsOnAndNotAdFreeAndAtMostFiveSecondsLater() = runTest {
        accountInApp(3L)
        val wrapper = MailUiModule.provideCriteoWrapper(context, adapter)
        Criteo.prices["unit"] = 2.0
        val loader = CriteoImageLoader(OkHttpClient())
        assertNull(wrapper.getBid("unit")) // pre-bidding feature off
        wrapper.setImageLoader(loader)
        assertNotSame(loader, CriteoNativeLoader.currentImageLoader)

        context.getSharedPreferences("feature_toggles", 0).edit().putBoolean("3.CRITEO_INBOX_AD_PRE_BIDDING", true).commit()
        assertEquals(2.0, wrapper.getBid("unit")!!.price, 0.0)
        wrapper.setImageLoader(loader)
        assertSame(loader, CriteoNativeLoader.currentImageLoader)

        Criteo.unansweredAdUnits += "silent"
        assertNull(wrapper.getBid("silent"))
        assertEquals(CriteoWrapper.LOAD_BID_TIMEOUT_IN_MILES, testScheduler.currentTime)

        ComponentProvider.getApplicationComponent().getPayMailManager().setAdFreeCustomer(true)
        assertNull(wrapper.getBid("unit"))
    }

    @Test
    fun readMarksTheAdAndTracksItsClickUrlsWhileAnUnknownUidDoesNothing() = io {
        val clickServer = MockWebServer()
        val dao = appGraph<InboxAdRoomDatabase>("inboxAdRoomDatabaseProvider").inboxAdDao()
        val urls = listOf(clickServer.url("/click1").toString(), clickServer.url("/click2").toString())
        dao.insertInboxAds(listOf(InboxAdData(uuid = "ad1", accountUid = "uuid-1", clickTrackingUrls = urls)))

        TrackInboxAdRead(adapter, dao, "unknown", Dispatchers.IO).doWork()
        assertEquals(0, clickServer.requestCount)

        TrackInboxAdRead(adapter, dao, "ad1", Dispatchers.IO).doWork()
        assertTrue(dao.getInboxAdByUuid("ad1")!!.read)
        assertEquals(listOf("/click1", "/click2"), List(2) { clickServer.takeRequest(5, TimeUnit.SECONDS)!!.path })
        clickServer.shutdown()
    }
}
