package com.meltarix.portal.android.database.room.dao

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

/**
 * Shortcut methods shared by the mail database DAOs. A single insert that clashes with a stored
 * row is skipped and answers -1.
 */
abstract class BaseDao<T> {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insert(obj: T): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertNonSuspend(obj: T): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertOrReplaceList(list: List<T>): List<Long>

    @Update
    abstract suspend fun update(obj: T)

    @Update
    abstract fun updateList(list: List<T>)

    @Delete
    abstract fun deleteList(list: List<T>)
}
