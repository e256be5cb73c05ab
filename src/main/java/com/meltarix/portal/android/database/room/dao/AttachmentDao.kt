/*
 * Reads and writes attachment rows, each tied to a mail through m_id, for listing, inline lookup
 * and download tracking. Most reads filter on m_id plus the isVisibleInList flag: 0 selects the
 * inline rows and 1 the rows shown in the attachment list. The update methods return the number of
 * changed rows, so a caller can tell whether the id existed.
 */
package com.meltarix.portal.android.database.room.dao

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.meltarix.portal.android.database.room.entities.AttachmentEntity

@Dao
abstract class AttachmentDao : BaseDao<AttachmentEntity>() {

    @Query("DELETE FROM attachments WHERE m_id IN (:mailIds)")
    abstract fun deleteAttachmentsByMailIds(mailIds: List<Long>): Int

    /**
     * Runs one getAttachments query per id and keys each result by that id. Ids with no
     * attachments map to an empty list, a repeated id just overwrites its own entry, and an empty
     * input gives an empty map. The suspend getAttachments(List) overload fetches the same rows in
     * a single query, but as a flat list.
     */
    fun getAttachmentsForMultipleMailIds(ids: List<Long>): Map<Long, List<AttachmentEntity>> {
        return mutableMapOf<Long, List<AttachmentEntity>>().also { map ->
            ids.forEach {
                map[it] = getAttachments(mailId = it)
            }
        }
    }

    @Query("SELECT * FROM attachments WHERE m_id = :mailId ORDER BY _globalId ASC")
    abstract fun getAttachments(mailId: Long): List<AttachmentEntity>

    /**
     * isInline holds isVisibleInList values to accept; the default {0, 1} returns both kinds,
     * while setOf(0) returns only inline rows, as getAllInlineAttachments does for one mail.
     */
    @Query("SELECT * FROM attachments WHERE m_id IN (:mailIds) AND isVisibleInList IN (:isInline) ORDER BY _globalId ASC")
    abstract suspend fun getAttachments(mailIds: List<Long>, isInline: Set<Int> = setOf(0, 1)): List<AttachmentEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAttachmentList(attachments: List<AttachmentEntity>)

    @Query("SELECT * FROM attachments WHERE m_id = :mailId AND isVisibleInList = 0 ORDER BY _globalId ASC")
    abstract fun getAllInlineAttachments(mailId: Long): List<AttachmentEntity>

    @Query("SELECT * FROM attachments WHERE m_id = :mailId AND isVisibleInList = 1 ORDER BY _globalId ASC")
    abstract fun getAllNonInlineAttachments(mailId: Long): List<AttachmentEntity>

    /**
     * The parameter restAttachmentId is compared with the attachmentId column, and the primary key
     * _id is returned.
     */
    @Query("SELECT _id FROM attachments WHERE m_id = :mailId AND attachmentId = :restAttachmentId")
    abstract fun getAttachmentId(mailId: Long, restAttachmentId: Long): Long

    /**
     * The contentId argument is matched against the restAttachmentId column; null when no row of
     * that mail matches.
     */
    @Query("SELECT * FROM attachments where m_id = :mailId AND restAttachmentId = :contentId")
    abstract fun getAttachmentForContentId(mailId: Long, contentId: String): AttachmentEntity?

    @Query("SELECT localPathUri FROM attachments WHERE _id = :id")
    abstract fun getAttachmentLocalPathUri(id: Long): String?

    @Query("SELECT * FROM attachments WHERE _id = :id")
    abstract fun getAttachment(id: Long): AttachmentEntity?

    @Query("UPDATE attachments SET localPathUri= :attachmentPath,downloadStatus= :status WHERE _id= :id")
    abstract fun updateAttachmentLocalPathURI(id: Long, status: Int, attachmentPath: String?): Int

    /**
     * Changes only downloadStatus; updateAttachmentLocalPathURI sets the status and the local path
     * together.
     */
    @Query("UPDATE attachments SET downloadStatus= :status WHERE _id= :id")
    abstract fun updateAttachmentStatusById(id: Long, status: Int): Int

    @Query("DELETE FROM attachments")
    abstract fun deleteAll()

    /**
     * Same lookup as getAttachmentForContentId, but reads only localPathUri.
     */
    @Query("SELECT localPathUri FROM attachments WHERE m_id = :mailId AND restAttachmentId = :contentId")
    abstract fun getInlineAttachmentLocalPathUri(mailId: Long, contentId: String): String?

    @RawQuery
    abstract fun getAttachmentCursor(sqLiteQuery: SupportSQLiteQuery): Cursor

    /**
     * Both ids must match the same row; a pair that does not match updates nothing. The new value
     * is stored in uri, the attachment's remote URI.
     */
    @Query("UPDATE attachments SET uri =:remoteAttachmentUri WHERE m_id = :mailId AND _id= :attachmentPrimaryId ")
    abstract fun updateAttachmentURI(mailId: Long, attachmentPrimaryId: Long, remoteAttachmentUri: String)

    /**
     * Counts only list-visible rows (isVisibleInList = 1), so inline attachments are left out.
     */
    @Query("SELECT count(_id) FROM attachments WHERE m_id = :mailId AND isVisibleInList = 1")
    abstract fun getNonInlineAttachmentsCount(mailId: Long): Int
}
