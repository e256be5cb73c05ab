/*
 * Stores the images that belong to inbox ads, linked through adId, with calls to bulk insert them,
 * bulk read them for a set of ads, and delete them.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.meltarix.portal.android.database.room.entities.InboxAdImage

@Dao
interface InboxAdImageDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertInboxAdImages(inboxAdImage: List<InboxAdImage>)

    /**
     * An empty adIds list matches no rows and returns an empty list.
     */
    @Query("select * from inboxAdImages where adId in (:adIds)")
    fun getAllByAdIds(adIds: List<Long>): List<InboxAdImage>

    @Delete
    fun delete(inboxAdImage: InboxAdImage)

    @Delete
    fun deleteAll(inboxAdImage: List<InboxAdImage>)
}
