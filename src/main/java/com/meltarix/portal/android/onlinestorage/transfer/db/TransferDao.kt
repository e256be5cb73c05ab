/*
 * Room queries on the transfers table, keyed by type and state, that the transfer queue relies on.
 */
package com.meltarix.portal.android.onlinestorage.transfer.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface TransferDao {
    @Insert
    fun insert(item: TransferItem): Long

    @Query("SELECT * FROM transfers WHERE type = :type AND state = :state ORDER BY id LIMIT 1")
    fun first(type: Int, state: Int): TransferItem?

    @Query("SELECT COUNT(*) FROM transfers WHERE type = :type AND state = :state")
    fun count(type: Int, state: Int): Int

    @Query("SELECT COUNT(*) FROM transfers WHERE state = :state")
    fun countInState(state: Int): Int

    @Query("SELECT COUNT(*) FROM transfers WHERE type = :type AND accountId = :accountId AND remote = :remote AND state IN (:states)")
    fun countQueued(type: Int, accountId: String, remote: String, states: List<Int>): Int

    @Query("UPDATE transfers SET state = :state, progress = :progress WHERE id = :id")
    fun update(id: Long, state: Int, progress: Long)

    /**
     * Also zeroes progress. An example is running to pending after a restart.
     */
    @Query("UPDATE transfers SET state = :newState, progress = 0 WHERE state = :oldState")
    fun moveState(oldState: Int, newState: Int)

    /**
     * Done items keep their final progress, and all other items are reset to 0.
     */
    @Query("UPDATE transfers SET progress = 0 WHERE state != :doneState")
    fun clearProgress(doneState: Int)
}
