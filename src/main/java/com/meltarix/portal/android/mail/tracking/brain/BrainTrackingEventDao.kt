/*
 * Room DAO for queued tracking events, with plain reads, inserts and deletes plus two pop helpers
 * that read events, delete exactly the rows read, and return them keyed by account id. Each pop
 * runs its read and delete as separate calls with no transaction of its own, so concurrent callers
 * must serialize them, as BrainEndpoint does with its mutex.
 */
package com.meltarix.portal.android.mail.tracking.brain

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface BrainTrackingEventDao {
    @Insert
    fun insert(brainTrackingEvent: BrainTrackingEvent)

    @Query("SELECT * FROM brain_tracking_events")
    fun getAllEvents(): List<BrainTrackingEvent>

    @Query("SELECT * FROM brain_tracking_events WHERE accountId = :accountId")
    fun getEventsForUser(accountId: Long): List<BrainTrackingEvent>

    @Delete
    fun delete(brainTrackingEvents: List<BrainTrackingEvent>)

    /**
     * Sums the character lengths of the stored section strings, not the event count; three events
     * with 400-character sections give 1200.
     */
    @Query("SELECT SUM(length(brainPixelSection)) FROM brain_tracking_events WHERE accountId = :accountId")
    fun getCurrentLengthOfSectionsForUser(accountId: Long): Long

    /**
     * Reads and deletes all stored events, grouped by account id.
     */
    fun popEventsForAllUsers(): Map<Long, List<BrainTrackingEvent>> =
        getAllEvents().also {
            delete(it)
        }.groupBy { it.accountId }

    /**
     * Reads and deletes the stored events of the given account.
     */
    fun popEventsForUser(accountId: Long): Map<Long, List<BrainTrackingEvent>> =
        getEventsForUser(accountId).also {
            delete(it)
        }.let { accountId to it }.let {
            mapOf(it)
        }
}
