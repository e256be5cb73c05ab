/*
 * Tests the inbox ad DAOs on the database taken from the app's dependency graph. It covers storing
 * ads with images and per-account pre-bidding units, and replacing ads so that only the given
 * account's inbox ads change. It also covers promoting an ad's fallbacks when that ad is dropped,
 * and deleting ads by the time in their message rows. The ad helper marks an ad as a fallback
 * exactly when it names a parent.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.test.core.app.ApplicationProvider
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.android.database.room.entities.AccountPreBiddingAdUnitEntity
import com.meltarix.portal.android.database.room.entities.InboxAdData
import com.meltarix.portal.android.database.room.entities.InboxAdImage
import com.meltarix.portal.testutil.appGraph
import com.meltarix.portal.testutil.io
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InboxAdDaoTest {
    private val db = appGraph<InboxAdRoomDatabase>("inboxAdRoomDatabaseProvider")
    private val ads = db.inboxAdDao()

    private fun ad(uuid: String, account: String = "a", type: String = "inbox", index: Int = 0, parent: String? = null) =
        InboxAdData(uuid = uuid, accountUid = account, folderType = type, indexInMailList = index, fallback = parent != null, parentAdUuid = parent)

    private fun uuids(account: String = "a", type: String = "inbox") = ads.getAllInboxAdByAccountUuid(account, type).map { it.uuid }.toSet()

    @Test
    fun storesAdsWithImagesAndPreBiddingUnitsPerAccount() = io {
        // The returned ids follow the insert order, so img0 goes to x2 and img1 to x1; the image
        // for id 99 belongs to no ad here.
        val ids = ads.clearExistingInboxAdsAndInsertNewOnes("a", listOf(ad("x2", index = 2), ad("x1", index = 1)))
        db.inboxAdImageDao().insertInboxAdImages(ids.mapIndexed { i, id -> InboxAdImage(0, id, "img$i") } + InboxAdImage(0, 99, "other"))
        // The flow lists ads by indexInMailList, so x1 (index 1) comes before x2 (index 2).
        assertEquals(listOf("x1", "x2"), ads.getAllInboxAdFlow("a").first().map { it.uuid })
        assertEquals(setOf("img0", "img1"), db.inboxAdImageDao().getAllByAdIds(ids).map { it.url }.toSet())
        // The result is the number of rows updated.
        assertEquals(1, ads.updatePgaAspectRatio("x1", 1.5f))
        val x1 = ads.getSuspendInboxAdByUuid("x1")!!
        assertEquals(1.5f, x1.pgaAdAspectRatio)
        ads.update(x1.copy(read = true))
        assertTrue(ads.getInboxAdByUuid("x1")!!.read)

        val units = db.accountPreBiddingAdUnitDao()
        units.insert(AccountPreBiddingAdUnitEntity("a", "unit1"))
        // A second unit for the same account replaces the first one. An entity built with only an
        // account uuid stores an empty unit.
        units.insert(AccountPreBiddingAdUnitEntity("a", "unit2"))
        units.insert(AccountPreBiddingAdUnitEntity("b"))
        assertEquals("unit2", units.getPreBiddingAdUnitByAccountUuid("a"))
        assertEquals("", units.getPreBiddingAdUnitByAccountUuid("b"))
        units.delete("a")
        assertNull(units.getPreBiddingAdUnitByAccountUuid("a"))
    }

    @Test
    fun replacingTouchesOnlyTheAccountAndFolderTypeAndFallbacksReplaceTheirParent() = io {
        ads.insertInboxAds(listOf(ad("a1"), ad("a2"), ad("s1", type = "spam"), ad("b1", account = "b")))
        // The replacement drops only a1 and a2; the spam ad and account b's ad are left alone.
        ads.clearExistingInboxAdsAndInsertNewOnes("a", listOf(ad("p"), ad("f1", parent = "p"), ad("f2", parent = "p"), ad("q")))
        assertEquals(setOf("p", "f1", "f2", "q"), uuids())
        assertEquals(setOf("s1"), uuids(type = "spam"))
        assertEquals(setOf("b1"), uuids("b"))

        // Dropping p gives true because p had fallbacks: p is deleted and both children lose their
        // fallback flag.
        assertTrue(ads.enableFallbackOf(ads.getInboxAdByUuid("p")!!))
        assertNull(ads.getInboxAdByUuid("p"))
        assertFalse(ads.getInboxAdByUuid("f1")!!.fallback || ads.getInboxAdByUuid("f2")!!.fallback)
        // q has no fallbacks, so the result is false, yet q is deleted all the same.
        assertFalse(ads.enableFallbackOf(ads.getInboxAdByUuid("q")!!))
        assertNull(ads.getInboxAdByUuid("q"))

        db.openHelper.writableDatabase.execSQL("INSERT INTO messages VALUES ('f1', 9000), ('f2', 6000), ('s1', 7000)")
        // With 10 000 and 3 000 the test expects a message time of 9 000 to stay while 7 000 and 6
        // 000 go, so 7 000 itself counts as old. Account b's ad, which has no message row, is
        // deleted too.
        ads.deleteInboxAdsOlderThanDeletionInterval(10_000, 3_000)
        assertEquals(setOf("f1"), uuids())
        assertTrue(uuids(type = "spam").isEmpty() && uuids("b").isEmpty())
        ads.deleteAllMessages()
        // Clearing the message rows takes the last remaining ad with them.
        assertNull(ads.getInboxAdByUuid("f1"))
    }
}
