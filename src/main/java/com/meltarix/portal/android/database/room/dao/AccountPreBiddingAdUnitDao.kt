/*
 * Stores one pre-bidding ad unit string per account in the accountPreBiddingAdUnits table, keyed
 * by accountUid, with calls to write, read and delete it.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.meltarix.portal.android.database.room.entities.AccountPreBiddingAdUnitEntity

@Dao
interface AccountPreBiddingAdUnitDao {

    /**
     * REPLACE makes a second insert that collides on a key overwrite the earlier row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(accountPreBiddingAdUnitEntity: AccountPreBiddingAdUnitEntity)

    /**
     * Returns null when the account has no stored row.
     */
    @Query("SELECT preBiddingAdUnit FROM accountPreBiddingAdUnits WHERE accountUid = :accountUuid")
    fun getPreBiddingAdUnitByAccountUuid(accountUuid: String): String?

    @Query("DELETE FROM accountPreBiddingAdUnits WHERE accountUid = :accountUuid")
    suspend fun delete(accountUuid: String)
}
