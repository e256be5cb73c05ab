/*
 * Room DAO that stores image URLs per mail id in trusted_dialogs_images and reads them back for
 * one mail or for several.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.annotation.Keep
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.meltarix.portal.android.database.room.entities.TrustedDialogImageEntity

@Keep
@Dao
interface TrustedDialogImageDao {
    /**
     * With IGNORE, an entry whose key already exists is skipped while the others are inserted.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertTrustedDialogImage(trustedDialogImageEntity: List<TrustedDialogImageEntity>)

    /**
     * A single id bound into IN behaves like an equality test.
     */
    @Query("SELECT imageUrl FROM trusted_dialogs_images WHERE mailId IN (:mailId)")
    fun getTrustedDialogImages(mailId: Long): List<String>

    @Query("SELECT * FROM trusted_dialogs_images WHERE mailId IN (:mailId)")
    suspend fun getTrustedDialogImages(mailId: List<Long>): List<TrustedDialogImageEntity>

    /**
     * Lists each mail id that has at least one stored image, once.
     */
    @Query("SELECT DISTINCT mailId FROM trusted_dialogs_images")
    fun getMailIdsWithTrustedImages(): List<Long>
}
