/*
 * Room database holding only the transfers table, at schema version 1.
 */
package com.meltarix.portal.android.onlinestorage.transfer.db

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [TransferItem::class], version = 1, exportSchema = false)
abstract class TransferDatabase : RoomDatabase() {
    abstract fun transferDao(): TransferDao
}
