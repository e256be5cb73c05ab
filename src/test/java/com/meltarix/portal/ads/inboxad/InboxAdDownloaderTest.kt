package com.meltarix.portal.ads.inboxad

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.criteo.publisher.Criteo
import com.meltarix.portal.account.Account
import com.meltarix.portal.ads.AdCommandHelper
import com.meltarix.portal.ads.AditionTargetingProvider
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.AccountPreBiddingAdUnitEntity
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.utils.Generator
import com.meltarix.portal.android.lib.appmon.events.MonitoringEventName
import com.meltarix.portal.appmon.AppMonEvents
import com.meltarix.portal.appmon.MailAppMonProxy
import com.meltarix.portal.helper.AdvertisementHelperProvider
import com.meltarix.portal.injection.MailUiModule
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.mail.maillist.ads.CriteoInboxAdLoader
import com.meltarix.portal.network.ServerUrls
import com.meltarix.portal.testutil.accountInApp
import com.meltarix.portal.testutil.appGraph
import com.meltarix.portal.testutil.io
import com.meltarix.portal.testutil.restartAppComponent
import com.meltarix.portal.trackingcrashes.CrashManager
import com.meltarix.portal.util.TimeProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class InboxAdDownloaderTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val adServer = AdServerStandIn()
    private lateinit var account: Account
    private lateinit var db: InboxAdRoomDatabase
    private val appMonEvents = mutableListOf<MonitoringEventName>()
    private val time = object : TimeProvider() {
        var now = 1_000_000L
        override fun getCurrentTimeMillis() = now
    }

    @Before
    fun setUp() {
        restartAppComponent()
        adServer.start(context)
        account = accountInApp(7L)
        db = appGraph("inboxAdRoomDatabaseProvider")
        Criteo.prices.clear()
        CriteoInboxAdLoader.adUnitBidMap.clear()
    }

    @After
    fun tearDown() {
        adServer.close()
    }

    private fun downloader(moduleAdapter: MailListModuleAdapter = appGraph("mailListModuleAdapterImplProvider")) =
        MailUiModule.provideInboxAdDownloader(
            AdvertisementHelperProvider(context), InboxAdPreferences(context),
            object : MailAppMonProxy() {
                override fun sendEvent(event: MonitoringEventName) { appMonEvents += event }
            },
            appGraph("mailRepositoryProvider"), SmAdiCommunicator(ServerUrls(context), appGraph("okHttpClientProvider")),
            AditionTargetingProvider(), InboxAdResponseConverter(), db, time, appGraph("featureManagerProvider"),
            CrashManager(), MailUiModule.provideCriteoWrapper(context, moduleAdapter),
        )

    private fun nextRound() { time.now += InboxAdPreferences.DEFAULT_REFRESH_INTERVAL + 1 }

    private fun preBiddingOn() = context.getSharedPreferences("feature_toggles", 0).edit()
        .putBoolean("7.CRITEO_INBOX_AD_PRE_BIDDING", true).commit()

    @Test
    fun downloadStoresAdsWithImagesAndAdUnitAndDeletesSwipedAds() = io {
        adServer.putAds(account.hashedAccountId, listOf(
            SmAdiInboxAd("ad1", imageUrls = listOf("http://img/1a", "http://img/1b")),
            SmAdiInboxAd("ad2", imageUrls = listOf("http://img/2")),
        ))
        adServer.putPrebiddingAdUnit(account.hashedAccountId, "unit-7")
        account.tcString = "tc"
        val mailDb: MailDatabase = appGraph("mailDatabaseProvider")
        val folderId = mailDb.folderDao().insertNonSuspend(FolderEntity(accountId = 7, accountUid = account.uuid, folderType = 0, folderName = "Inbox", folderPath = "INBOX"))
        mailDb.mailDao().insertNonSuspend(Generator.adEntity(accountId = 7, folderId = folderId, isHidden = 1))

        downloader().downloadInboxAds(account)
        adServer.putAds(account.hashedAccountId, listOf(SmAdiInboxAd("ad3")))
        downloader().downloadInboxAds(account, "app_and/spam")

        val (inboxQuery, spamQuery) = adServer.receivedQueries
        assertEquals(listOf(AdCommandHelper().wi, "tc", "", "app_and/inbox"), listOf("wi", "tcString", "acString", "section").map { inboxQuery[it] })
        assertEquals("app_and/spam", spamQuery["section"])
        val ads = db.inboxAdDao().getAllInboxAdByAccountUuid(account.uuid)
        assertEquals(listOf("ad1", "ad2"), ads.map { it.uuid })
        assertEquals(listOf("http://img/1a", "http://img/1b"), db.inboxAdImageDao().getAllByAdIds(listOf(ads[0].id)).map { it.url })
        assertEquals(listOf("ad3"), db.inboxAdDao().getAllInboxAdByAccountUuid(account.uuid, "spam").map { it.uuid })
        assertEquals("unit-7", db.accountPreBiddingAdUnitDao().getPreBiddingAdUnitByAccountUuid(account.uuid))
        // the swiped ad was deleted on the first download only
        assertEquals(listOf(AppMonEvents.INBOX_AD_DELETED_HIDDEN_INBOX_AD_WHILE_UPDATING), appMonEvents)
    }

    @Test
    fun downloadsOnlyPastTheTimeoutAndAnEmptyAnswerDeletesOldAdsWhenAllowed() = io {
        adServer.putAds(account.hashedAccountId, listOf(SmAdiInboxAd("ad1")))
        val downloader = downloader()
        downloader.downloadInboxAds(account)
        time.now += InboxAdPreferences.DEFAULT_REFRESH_INTERVAL
        downloader.downloadInboxAds(account)
        assertEquals(1, adServer.receivedQueries.size)

        adServer.putAds(account.hashedAccountId, emptyList())
        val prefs = context.getSharedPreferences("inbox_ad_preferences", 0)
        prefs.edit().putBoolean(InboxAdPreferences.KEY_DELETE_OLD_ON_EMPTY, false).commit()
        time.now += 1
        downloader.downloadInboxAds(account)
        assertEquals(2, adServer.receivedQueries.size)
        assertEquals(listOf("ad1"), db.inboxAdDao().getAllInboxAdByAccountUuid(account.uuid).map { it.uuid })

        prefs.edit().putBoolean(InboxAdPreferences.KEY_DELETE_OLD_ON_EMPTY, true).commit()
        nextRound()
        downloader.downloadInboxAds(account)
        assertEquals(emptyList<Any>(), db.inboxAdDao().getAllInboxAdByAccountUuid(account.uuid))
    }

    @Test
    fun preBiddingPutsTheBidPriceIntoTheQuery() = io {
        preBiddingOn()
        adServer.putPrebiddingAdUnit(account.hashedAccountId, "unit-7")
        val downloader = downloader()
        downloader.downloadInboxAds(account) // no ad unit stored yet
        Criteo.prices["unit-7"] = 1.5
        nextRound()
        downloader.downloadInboxAds(account)
        Criteo.prices.clear()
        nextRound()
        downloader.downloadInboxAds(account) // no bid

        val queries = adServer.receivedQueries
        assertEquals(listOf("", "unit-7", "unit-7"), queries.map { it["criteo_prebidding_adunit"] })
        assertEquals(listOf(null, "150", null), queries.map { it["criteo_prebidding_price"] })
        assertEquals(1.5, CriteoInboxAdLoader.adUnitBidMap.getValue("unit-7").price, 0.0)
    }

    @Test
    fun failingBidIsReportedAndTheDownloadStillRuns() = io {
        preBiddingOn()
        db.accountPreBiddingAdUnitDao().insert(AccountPreBiddingAdUnitEntity(account.uuid, "unit-7"))
        val real: MailListModuleAdapter = appGraph("mailListModuleAdapterImplProvider")
        val failing = object : MailListModuleAdapter by real {
            override val isCriteoAdFeatureEnabled: Boolean get() = throw IllegalStateException("SDK down")
        }
        val reported = mutableListOf<Throwable>()
        val tree = object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                if (t is CriteoLoadBidException) reported += t
            }
        }
        Timber.plant(tree)
        try {
            downloader(failing).downloadInboxAds(account)
        } finally {
            Timber.uproot(tree)
        }
        assertEquals("SDK down", reported.single().cause?.message)
        val query = adServer.receivedQueries.single()
        assertEquals(listOf("unit-7", null), listOf(query["criteo_prebidding_adunit"], query["criteo_prebidding_price"]))
    }
}
