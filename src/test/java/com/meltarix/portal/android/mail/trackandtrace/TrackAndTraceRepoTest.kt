/*
 * Checks that orders stored through the repository land in the order-meta table and that storing
 * an id again, now with markToDeleted, updates that row instead of adding a second one. It also
 * checks that the repository's paged list leaves the marked order out. A Room observer on the
 * account table must fire within the wait for the test to pass.
 */
package com.meltarix.portal.android.mail.trackandtrace

import androidx.room.InvalidationTracker
import androidx.room.paging.LimitOffsetDataSource
import com.meltarix.portal.android.database.room.TrackAndTraceDatabase
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.GenericOrderMetaEntity
import com.meltarix.portal.testutil.addAccount
import com.meltarix.portal.testutil.appGraph
import com.meltarix.portal.testutil.io
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackAndTraceRepoTest {

    @Test
    fun storedOrdersAreListedAndTheAccountsOrderListIsNotified() {
        addAccount(1)
        val db = appGraph<TrackAndTraceDatabase>("trackAndTraceDatabaseProvider")
        val repo = appGraph<TrackAndTraceRepo>("trackAndTraceRepoProvider")
        val notified = CountDownLatch(1)
        // The observer is added before any write, so an invalidation raised by these writes cannot
        // be missed; one call is enough to release the latch.
        db.invalidationTracker.addObserver(object : InvalidationTracker.Observer("account") {
            override fun onInvalidated(tables: Set<String>) = notified.countDown()
        })
        io {
            runBlocking {
                repo.storeOrder(GenericOrderMetaEntity("o1", "uuid-1", "parcel"))
                repo.storeOrder(GenericOrderMetaEntity("o2", "uuid-1", "parcel"))
                // Same id and account as the line above. The sorted id list below still holds o2
                // only once, so this call changes the flag on the existing row.
                repo.storeOrder(GenericOrderMetaEntity("o2", "uuid-1", "parcel", markToDeleted = true))
            }
            val dao = db.genericOrderMetaDao()
            assertEquals(listOf("o1", "o2"), dao.getAllOrderIds("uuid-1").sorted())
            assertEquals(listOf("o2"), dao.getOrderIdsMarkedToDelete("uuid-1"))
            // create() builds a fresh data source. loadRange(0, 10) reads up to ten rows, which is
            // more than the two stored here.
            assertEquals(listOf("o1"), (repo.getOrders("uuid-1").create() as LimitOffsetDataSource<GenericOrderMetaEntity>).loadRange(0, 10).map { it.id })
        }
        assertTrue(notified.await(60, TimeUnit.SECONDS))
    }
}
