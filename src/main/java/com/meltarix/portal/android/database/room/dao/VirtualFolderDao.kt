/*
 * Room DAO for virtual_folders, where the accountId column holds an account uuid. Folders are
 * written in bulk with replace-on-conflict, looked up by id, uuid, type or linked account, and
 * their sync bookkeeping (eTag, lastSync, lastVisitDate, counts, isRefreshing) is updated field by
 * field. getMailsFlow and getMostRecentMailTimeStampForFolder reach the folder's mails through
 * virtual_mail_xref.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.meltarix.portal.android.database.room.entities.MailListEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import kotlinx.coroutines.flow.Flow

/**
 * The DataAccessObject for database access to manage the virtual folders:
 * add a new folder, read from database, update database...
 */
@Dao
abstract class VirtualFolderDao : BaseDao<VirtualFolderEntity>() {

    /**
     * A folder that collides with an existing key replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertOrUpdateList(obj: List<VirtualFolderEntity>)

    /**
     * Matches the remoteUid column, not the local id.
     */
    @Query(
        "DELETE FROM virtual_folders WHERE remoteUid IN (:folderRemoteUids)"
    )
    abstract fun deleteByVirtualFolderId(folderRemoteUids: List<String>)

    /**
     * Compares the uuid against the accountId column and returns the number of folders deleted.
     */
    @Query("DELETE FROM virtual_folders WHERE accountId = :accountUuid")
    abstract fun deleteByAccountUuid(accountUuid: String): Int

    /**
     * Returns the folders whose accountId equals a virtualAccountId recorded in
     * virtual_account_info for this account uuid.
     */
    @Query(
        "SELECT virtual_folders.* FROM virtual_folders JOIN virtual_account_info ON " +
                "(virtual_folders.accountId = virtual_account_info.virtualAccountId)" +
                " WHERE accountUuid = :accountUuid"
    )
    abstract fun getAllVirtualFoldersFlow(accountUuid: String): Flow<List<VirtualFolderEntity>>

    @Query("SELECT * FROM virtual_folders WHERE accountId = :accountUuid")
    abstract fun getVirtualFolders(accountUuid: String): List<VirtualFolderEntity>

    /**
     * Maps a numeric account id to uuids through virtual_account_xref. The single folderType is
     * bound into IN. Returns null when no folder matches; when several match, Room returns one of
     * them.
     */
    @Query(
        "SELECT virtual_folders.* FROM virtual_account_xref INNER JOIN virtual_folders ON " +
                "(virtual_account_xref.accountUuid = virtual_folders.accountId) WHERE " +
                "virtual_account_xref.accountId = :accountId AND folderType IN (:folderType)"
    )
    abstract fun getVirtualFolderFor(accountId: Long, folderType: String): VirtualFolderEntity?

    @Query("SELECT * FROM virtual_folders WHERE id = :folderId")
    abstract fun getVirtualFolder(folderId: Long): VirtualFolderEntity?

    @Query("SELECT * FROM virtual_folders WHERE id = :folderId")
    abstract fun getVirtualFolderFlow(folderId: Long): Flow<VirtualFolderEntity>

    /**
     * Considers only links of type 'MAIL' to mails in the account's folders, and returns the
     * newest internalDate among them.
     */
    @Query(
        "SELECT internalDate FROM mails JOIN virtual_mail_xref ON " +
                "(virtual_mail_xref.virtualFolderId = :virtualFolderId AND mails.id = virtual_mail_xref.virtualMailId" +
                " AND virtual_mail_xref.mailType = 'MAIL') WHERE mails.folderId IN " +
                "(SELECT _id FROM folders WHERE account_id = :accountId)" +
                " ORDER BY internalDate DESC LIMIT 1"
    )
    abstract fun getMostRecentMailTimeStampForFolder(accountId: Long, virtualFolderId: Long): Long

    /**
     * Unlike the Long overload, this one returns every matching folder.
     */
    @Query("SELECT * FROM virtual_folders WHERE accountId = :accountUuid AND folderType = :folderType")
    abstract fun getVirtualFolderFor(accountUuid: String, folderType: String): List<VirtualFolderEntity>

    /**
     * With the LEFT JOIN, mails without a conversation link have a null hiddenReason, and IS NOT
     * 'none' keeps them. Only internalDate strictly after internalDateAfter counts. Results are
     * newest sentDate first, at most 50.
     */
    @Query(
        "SELECT * FROM mails LEFT JOIN conversation_mail_xref ON conversation_mail_xref.mailId = mails.id WHERE " +
                "mails.id IN " +
                "(SELECT virtualMailId FROM virtual_mail_xref WHERE virtualFolderId = :virtualFolderId) " +
                "AND mails.internalDate > :internalDateAfter AND isSynced = 1 AND conversation_mail_xref.hiddenReason is not 'none' " +
                "AND mailType = 'email' AND mails.isNew IN (:unreadStates) " +
                "AND mails.hasNonInlineAttachments IN (:attachmentStates) AND isStarred IN (:starredStates)" +
                " ORDER BY conversation_mail_xref.sentDate DESC LIMIT 50"
    )
    /**
     * With the defaults, internalDateAfter is 0 and every filter list holds both states, so only
     * the fixed conditions restrict the rows.
     */
    abstract fun getMailsFlow(
        virtualFolderId: Long,
        internalDateAfter: Long = 0L,
        unreadStates: List<Boolean> = listOf(true, false),
        attachmentStates: List<Boolean> = listOf(true, false),
        starredStates: List<Boolean> = listOf(true, false)
    ): Flow<List<MailListEntity>>

    /**
     * A null eTag is written as NULL.
     */
    @Query("UPDATE virtual_folders SET eTag = :eTag WHERE id = :folderId")
    abstract fun updateFolderEtag(folderId: Long, eTag: String?)

    /**
     * Returns the number of rows updated, which is 0 when no folder has this id.
     */
    @Query("UPDATE virtual_folders SET lastVisitDate = :lastVisit WHERE id = :folderId")
    abstract fun updateFolderLastVisitDate(folderId: Long, lastVisit: Long): Int

    /**
     * Writes the count, sync time and eTag together, and resets lastVisitDate to 0 in the same
     * statement.
     */
    @Query(
        "UPDATE virtual_folders SET totalNumberOfMessages = :totalCount, " +
                "lastVisitDate = 0, lastSync = :lastSynced, eTag = :eTag WHERE id = :folderId"
    )
    abstract fun updateFolderData(folderId: Long, totalCount: Int, lastSynced: Long, eTag: String?)

    @Query("UPDATE virtual_folders SET unreadCount = :unreadCount WHERE id = :folderId")
    abstract fun updateFolderUnreadCount(folderId: Long, unreadCount: Int)

    @Query("UPDATE virtual_folders SET lastSync = :lastSynced WHERE id = :folderId")
    abstract fun updateFolderLastSync(folderId: Long, lastSynced: Long)

    /**
     * Stores the flag on the folder row, so Flow queries on virtual_folders emit the change.
     */
    @Query("UPDATE virtual_folders SET isRefreshing = :refreshing WHERE id = :folderId")
    abstract fun updateFolderIsRefreshing(folderId: Long, refreshing: Boolean)

    /**
     * Counts the folders whose accountId holds this uuid.
     */
    @Query("SELECT COUNT(id) FROM virtual_folders WHERE accountId = :accountUuid")
    abstract fun getFolderCount(accountUuid: String): Int
}
