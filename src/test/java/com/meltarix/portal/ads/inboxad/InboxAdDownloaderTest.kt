package com.meltarix.portal.ads.inboxad

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.criteo.publisher.Criteo
import com.meltarix.portal.account.Account
import com.meltarix.portal.ads.AdCommandHelper
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.android.database.room.entities.InboxAdData
import com.meltarix.portal.android.database.room.entities.InboxAdMessageEntity
import com.meltarix.portal.mail.maillist.ads.CriteoInboxAdLoader
import com.meltarix.portal.testutil.accountInApp
import com.meltarix.portal.testutil.appGraph
import com.meltarix.portal.testutil.io
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The downloader as the app's component builds it, against the ad-server stand-in. */
@RunWith(RobolectricTestRunner::class)
class InboxAdDownloaderTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val adServer = AdServerStandIn()
    /**
     * The downloader keeps its timeouts and the delete-on-empty flag in this preferences file,
     * which is why the test can clear and set them here.
     */
    private val prefs = context.getSharedPreferences("inbox_ad_preferences", 0)
    private lateinit var account: Account
    private lateinit var db: InboxAdRoomDatabase

    @Before
    fun setUp() {
        adServer.start(context)
        account = accountInApp(7L)
        db = appGraph("inboxAdRoomDatabaseProvider")
    }

    @After
    fun tearDown() = adServer.close()

    /** Downloads past the stored timeouts. */
    private fun download(account: Account = this.account, section: String? = null) = io {
        // Every key starting with "timeout_" is removed and committed synchronously before the
        // call, so no earlier download in the same test suppresses this one.
        prefs.edit().apply { prefs.all.keys.filter { it.startsWith("timeout_") }.forEach { remove(it) } }.commit()
        appGraph<InboxAdDownloader>("provideInboxAdDownloaderProvider").downloadInboxAds(account, section)
    }

    /**
     * Reads the ad uuids stored for an account and folder type; the type defaults to inbox, which
     * is the type a download without a section fills.
     */
    private fun uuids(accountUuid: String, folderType: String = "inbox") =
        io { db.inboxAdDao().getAllInboxAdByAccountUuid(accountUuid, folderType).map { it.uuid } }

    @Test
    fun downloadSendsTheTargetingAndStoresAdsWithImagesAndAdUnitPerSection() {
        adServer.putAds(account.hashedAccountId, listOf(
            SmAdiInboxAd("ad1", imageUrls = listOf("http://img/1a", "http://img/1b")),
            SmAdiInboxAd("ad2"),
        ))
        adServer.putPrebiddingAdUnit(account.hashedAccountId, "unit-7")
        account.tcString = "tc"
        download()
        // The second answer is fetched for the spam section, so ad3 is stored under folder type
        // spam and the inbox ads stay as they were.
        adServer.putAds(account.hashedAccountId, listOf(SmAdiInboxAd("ad3")))
        download(section = "app_and/spam")

        val (inboxQuery, spamQuery) = adServer.receivedQueries
        // Without a section the request carries "app_and/inbox". acString is sent empty because
        // the account has none set, while tcString carries the value set above.
        assertEquals(listOf(AdCommandHelper().wi, "tc", "", "app_and/inbox"), listOf("wi", "tcString", "acString", "section").map { inboxQuery[it] })
        assertEquals("app_and/spam", spamQuery["section"])
        assertEquals(listOf("ad1", "ad2"), uuids(account.uuid))
        val ad1 = io { db.inboxAdDao().getInboxAdByUuid("ad1")!!.id }
        // Both image URLs of ad1 are stored against its row id, in the order the server sent them.
        assertEquals(listOf("http://img/1a", "http://img/1b"), io { db.inboxAdImageDao().getAllByAdIds(listOf(ad1)).map { it.url } })
        assertEquals(listOf("ad3"), uuids(account.uuid, "spam"))
        assertEquals("unit-7", io { db.accountPreBiddingAdUnitDao().getPreBiddingAdUnitByAccountUuid(account.uuid) })
    }

    @Test
    fun anEmptyAnswerDeletesOnlyAdsOlderThanTheIntervalAndOnlyWhenAllowed() {
        val other = accountInApp(8L)
        adServer.putAds(other.hashedAccountId, listOf(SmAdiInboxAd("b1")))
        download(other)
        adServer.putAds(account.hashedAccountId, listOf(SmAdiInboxAd("a1")))
        download()
        io {
            // This spam ad's message row has time 0, which makes it older than any deletion
            // interval, while a1 was stored moments ago.
            db.inboxAdDao().insertInboxAds(listOf(InboxAdData(uuid = "old", accountUid = account.uuid, folderType = "spam")))
            db.inboxAdDao().insertMessages(listOf(InboxAdMessageEntity("old", 0)))
        }
        adServer.putAds(account.hashedAccountId, emptyList())
        prefs.edit().putBoolean(InboxAdPreferences.KEY_DELETE_OLD_ON_EMPTY, false).commit()
        download()
        // With the flag false the empty answer deletes nothing, so the old ad survives.
        assertEquals(listOf("old"), uuids(account.uuid, "spam"))

        prefs.edit().putBoolean(InboxAdPreferences.KEY_DELETE_OLD_ON_EMPTY, true).commit()
        download()
        assertEquals(emptyList<String>(), uuids(account.uuid, "spam"))
        assertEquals(listOf("a1"), uuids(account.uuid))
        // Deletion stays within the answered account, so the other account's b1 is untouched.
        assertEquals(listOf("b1"), uuids(other.uuid))
    }

    @Test
    fun preBiddingPutsTheBidPriceIntoTheQuery() {
        context.getSharedPreferences("feature_toggles", 0).edit().putBoolean("7.CRITEO_INBOX_AD_PRE_BIDDING", true).commit()
        adServer.putPrebiddingAdUnit(account.hashedAccountId, "unit-7")
        // No ad unit is stored before the first answer, so this query sends an empty unit; the
        // answer then stores unit-7 for later requests.
        download() // no ad unit stored yet
        Criteo.prices["unit-7"] = 1.5
        download()
        Criteo.prices.clear()
        download() // no bid

        val queries = adServer.receivedQueries
        assertEquals(listOf("", "unit-7", "unit-7"), queries.map { it["criteo_prebidding_adunit"] })
        // The bid of 1.5 is sent as "150", a hundredfold of the price. When no bid exists the
        // price parameter is left out, while the unit is still sent.
        assertEquals(listOf(null, "150", null), queries.map { it["criteo_prebidding_price"] })
        // The loader's bid map keeps the last bid for the unit even after the prices were cleared.
        assertEquals(1.5, CriteoInboxAdLoader.adUnitBidMap.getValue("unit-7").price, 0.0)
    }
}
