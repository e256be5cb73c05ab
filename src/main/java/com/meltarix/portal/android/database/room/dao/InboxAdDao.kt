/*
 * Keeps the inbox ads of each account and folder type in the inboxAds table, ordered by
 * indexInMailList. The default interface methods chain the generated queries inside Room
 * transactions: one replaces an account's ads, another drops a parent ad and switches on its
 * fallback children. The age-based cleanup depends on the messages table, where insertMessages
 * records the dates it compares.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.meltarix.portal.android.database.room.entities.InboxAdData
import com.meltarix.portal.android.database.room.entities.InboxAdMessageEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface InboxAdDao {

    /**
     * Returns the new row ids in input order; a row that conflicts on a key replaces the old one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertInboxAds(inboxAdData: List<InboxAdData>): List<Long>

    /** The date each ad was last stored, read by deleteInboxAdsOlderThanDeletionInterval. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMessages(messages: List<InboxAdMessageEntity>)

    /**
     * Reads the current ads for accountUuid and folderType, deletes them and inserts the new list,
     * all in one transaction, so a getAllInboxAdFlow observer never sees the gap between the
     * delete and the insert. The parameters only choose what gets deleted; the inserted rows keep
     * whatever account and folder type they carry.
     */
    @Transaction
    fun clearExistingInboxAdsAndInsertNewOnes(
        accountUuid: String,
        inboxAdData: List<InboxAdData>,
        folderType: String = "inbox",
    ): List<Long> {
        deleteAll(getAllInboxAdByAccountUuid(accountUuid, folderType))
        return insertInboxAds(inboxAdData)
    }

    @Query("SELECT * FROM inboxAds WHERE accountUid = :accountUuid AND folderType = :folderType ORDER BY indexInMailList ASC")
    fun getAllInboxAdByAccountUuid(accountUuid: String, folderType: String = "inbox"): List<InboxAdData>

    @Query("select * from inboxAds WHERE accountUid = :accountUuid AND folderType = :folderType ORDER BY indexInMailList ASC")
    fun getAllInboxAdFlow(accountUuid: String, folderType: String = "inbox"): Flow<List<InboxAdData>>

    @Query("select * from inboxAds where uuid =:uuid")
    fun getInboxAdByUuid(uuid: String): InboxAdData?

    @Query("select * from inboxAds where uuid =:uuid")
    suspend fun getSuspendInboxAdByUuid(uuid: String): InboxAdData?

    @Query("update inboxAds set fallback = 0 where parentAdUuid = :parentAdUuid")
    fun enableFallBackFor(parentAdUuid: String): Int

    /**
     * Deletes the parent, then sets fallback = 0 on every row whose parentAdUuid equals the
     * parent's uuid. It returns true when at least one child was updated; with no children it
     * returns false, but the parent is still deleted.
     */
    @Transaction
    fun enableFallbackOf(parentInboxAdData: InboxAdData): Boolean {
        delete(parentInboxAdData)
        return enableFallBackFor(parentInboxAdData.uuid) > 0
    }

    @Query("update inboxAds set pgaAdAspectRatio = :aspectRatio where uuid =:uuid")
    fun updatePgaAspectRatio(uuid: String, aspectRatio: Float): Int

    @Delete
    fun delete(inboxAdData: InboxAdData)

    @Delete
    fun deleteAll(inboxAdData: List<InboxAdData>)

    /**
     * Rows are matched by primary key. A row that does not exist changes nothing, and a constraint
     * conflict skips the row instead of throwing.
     */
    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun update(inboxAdData: InboxAdData)

    @Update(onConflict = OnConflictStrategy.IGNORE)
    suspend fun updateSuspend(inboxAdData: InboxAdData)

    /**
     * Empties the inboxAds table; the messages table is untouched.
     */
    @Query("delete from inboxAds")
    fun deleteAllMessages()

    /**
     * Keeps only the ads whose uuid joins to a message with message_date after currentTimeStamp
     * minus deletionInterval; every other ad, including any with no matching message, is deleted.
     * With a timestamp of 1000 and an interval of 300, only ads with message_date above 700
     * survive. Both arguments must use the same unit as message_date.
     */
    @Query("delete from inboxAds where uuid not in (select inboxAds.uuid from inboxAds join messages on inboxAds.uuid = messages.uuid where (:currentTimeStamp - :deletionInterval) < message_date)")
    fun deleteInboxAdsOlderThanDeletionInterval(
        currentTimeStamp: Long,
        deletionInterval: Long,
    )
}
