/*
 * Room DAO for generic order meta rows, with each query scoped by account uid. Rows are
 * soft-deleted by setting markToDeleted, which the marked-id query and the paged source then
 * filter on. deleteAll removes every row of the account whatever that flag holds. triggerUIUpdate
 * writes to the account table instead of this one.
 */
package com.meltarix.portal.android.mail.trackandtrace.database.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Query
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.GenericOrderMetaEntity
import java.util.Date

@Dao
abstract class GenericOrderMetaDao : BaseDao<GenericOrderMetaEntity>() {
    @Query("SELECT id FROM generic_order_meta WHERE accountUid = :accountUid")
    abstract fun getAllOrderIds(accountUid: String): List<String>

    @Query("SELECT id FROM generic_order_meta WHERE accountUid = :accountUid AND markToDeleted = 1")
    abstract fun getOrderIdsMarkedToDelete(accountUid: String): List<String>

    @Query("SELECT * FROM generic_order_meta WHERE accountUid = :accountUid AND parcelType = :type")
    abstract fun getGenericOrdersByTypeForAccountId(accountUid: String, type: String): List<GenericOrderMetaEntity>

    /**
     * With the default markToDelete of false the paged source yields only rows not marked for
     * deletion; passing true lists the soft-deleted ones instead.
     */
    @Query("SELECT * FROM generic_order_meta WHERE accountUid = :accountUid AND markToDeleted = :markToDelete")
    abstract fun getGenericOrdersByAccountUid(
        accountUid: String,
        markToDelete: Boolean = false,
    ): DataSource.Factory<Int, GenericOrderMetaEntity>

    @Query(
        "UPDATE account SET genericTrackingMsgLastUpdated = :date " +
            "WHERE uid = :accountUid",
    )
    /**
     * Updates the account row, not generic_order_meta; the date defaults to the moment of the
     * call, so each call writes a fresh timestamp to that column.
     */
    abstract suspend fun triggerUIUpdate(accountUid: String, date: Date = Date())

    @Query(
        "UPDATE generic_order_meta SET markToDeleted = :markToDelete " +
            "WHERE id = :genericOrderId",
    )
    abstract suspend fun markItemToDelete(markToDelete: Boolean, genericOrderId: String)

    @Query(
        "UPDATE generic_order_meta SET markToDeleted = :markToDelete " +
            "WHERE id IN (:genericOrderIds)",
    )
    /**
     * Sets the same flag value on every listed id in one statement; an empty list makes the IN
     * clause match no rows.
     */
    abstract suspend fun markToDelete(markToDelete: Boolean, genericOrderIds: List<String>)

    @Query("DELETE FROM generic_order_meta WHERE accountUid = :accountUid")
    abstract fun deleteAll(accountUid: String)
}
