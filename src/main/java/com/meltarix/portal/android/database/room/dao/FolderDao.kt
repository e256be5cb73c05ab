/*
 * Queries and updates the folders table, in which each folder belongs to an account and may point
 * to a parent folder through parent_folder_id. Reads come in three forms: plain calls that return
 * a snapshot, Flow streams and RxJava Flowable streams, which Room emits again whenever the
 * folders table changes. Writes mostly target one folder by _id, but some touch every folder of a
 * type, of an account, or the whole table. Two queries also derive a child count and an accessible
 * flag for folder management screens.
 */
package com.meltarix.portal.android.database.room.dao

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.FolderManagementEntity
import com.meltarix.portal.android.database.room.entities.SortingPathUpdate
import io.reactivex.Flowable
import kotlinx.coroutines.flow.Flow

@Dao
abstract class FolderDao : BaseDao<FolderEntity>() {

    /**
     * The query has no ORDER BY clause, so rows come back in the order SQLite returns them.
     */
    @Query("SELECT * FROM folders WHERE accountUid = :accountUuid")
    abstract fun getAllByAccountSorted(accountUuid: String): List<FolderEntity>

    /**
     * Only top-level folders qualify, meaning rows whose parent_folder_id is NULL.
     */
    @Query("SELECT * FROM folders WHERE accountUid = :accountUuid AND parent_folder_id IS NULL")
    abstract fun getAllWithoutSubFoldersByAccountSorted(accountUuid: String): List<FolderEntity>

    /**
     * Same filter as getAllFoldersFlow, as a one-time snapshot ordered by _id.
     */
    @Query("SELECT * FROM folders WHERE folder_type IN (:folderTypes) and accountUid =:accountUuid order by _id")
    abstract fun getAllFolders(accountUuid: String, folderTypes: Set<Int>): List<FolderEntity>

    @Query("SELECT * FROM folders WHERE folder_type IN (:folderTypes) and accountUid =:accountUuid order by _id")
    abstract fun getAllFoldersFlow(accountUuid: String, folderTypes: Set<Int>): Flow<List<FolderEntity>>

    /**
     * Matches on accountUid; the getFolder(accountId, folderPath) overload does the same lookup by
     * the numeric account_id.
     */
    @Query("SELECT * FROM folders WHERE accountUid = :accountUuid AND folder_path = :path")
    abstract fun getByAccountAndPath(accountUuid: String, path: String): FolderEntity?

    @Query("SELECT * FROM folders WHERE accountUid = :accountUuid AND remote_folder_uid = :remoteFolderUid")
    abstract fun getByAccountAndRemoteUid(accountUuid: String, remoteFolderUid: String): FolderEntity?

    @Query("SELECT * FROM folders WHERE folder_type IN (:folderTypes)")
    abstract fun getByTypesFlow(folderTypes: Set<Int>): Flow<List<FolderEntity>>

    /**
     * RxJava twin of getByTypesFlow; neither filters by account, so folders of every account are
     * returned.
     */
    @Query("SELECT * FROM folders WHERE folder_type IN (:folderTypes)")
    abstract fun getByTypesFlowable(folderTypes: Set<Int>): Flowable<List<FolderEntity>>

    /**
     * getFolderFlow, getByIdFlow, getByIdFlowable, getByIdNotSuspend and the suspend getById all
     * run this same select by _id, differing only in how the result is delivered.
     */
    @Query("select * from folders WHERE _id = :folderId")
    abstract fun getFolder(folderId: Long): FolderEntity

    @Query("select * from folders WHERE _id = :folderId")
    abstract fun getFolderFlow(folderId: Long): Flow<FolderEntity>

    @Query("select * from folders WHERE _id = :id")
    abstract fun getByIdFlow(id: Long): Flow<FolderEntity>

    @Query("select * from folders WHERE _id = :id")
    abstract fun getByIdFlowable(id: Long): Flowable<FolderEntity>

    @Query("select * from folders WHERE _id = :id")
    abstract fun getByIdNotSuspend(id: Long): FolderEntity

    /**
     * subCount comes from a scalar subquery over direct children. Because of the GROUP BY, a
     * folder without children yields no subquery row, so subCount is NULL rather than 0.
     * accessible is 1 only when sorting_path sorts before calculate_sorting_path; if they are
     * equal, greater or either is NULL, the CASE falls through to 0.
     */
    @Query(
        "SELECT folders.*, " +
            "(select count(_id) from folders as s_folders " +
            "where s_folders.parent_folder_id =folders._id group by s_folders.parent_folder_id)subCount, " +
            "case when folders.sorting_path < folders.calculate_sorting_path " +
            "THEN 1 ELSE 0 end as accessible FROM folders where folders._id = :id"
    )
    abstract fun getByIdWithSubFolderCount(id: Long): FolderManagementEntity?

    @Query(
        "SELECT folders.*, " +
            "(select count(_id) from folders as s_folders " +
            "where s_folders.parent_folder_id =folders._id group by s_folders.parent_folder_id)subCount, " +
            "case when folders.sorting_path < folders.calculate_sorting_path " +
            "THEN 1 ELSE 0 end as accessible FROM folders where accountUid =:accountUuid " +
            "AND parent_folder_id = :parentFolderId AND folder_type IN (:folderTypes)"
    )
    /**
     * A NULL parent never equals a value in SQL, so this returns only the children of
     * parentFolderId and never the top-level folders. The Flow emits again each time the folders
     * table changes.
     */
    abstract fun getFoldersWithCount(
        accountUuid: String,
        parentFolderId: Long,
        folderTypes: Set<Int>
    ): Flow<List<FolderManagementEntity>>

    /**
     * Nullable and suspend, unlike getFolder(Long) and getByIdNotSuspend, which share the same
     * query but declare a non-null result.
     */
    @Query("select * from folders WHERE _id = :id")
    abstract suspend fun getById(id: Long): FolderEntity?

    @Query("select * from folders WHERE folder_type = :folderType and accountUid =:accountUuid")
    abstract fun getFolder(accountUuid: String, folderType: Int): FolderEntity?

    @Query("SELECT _id FROM folders WHERE folder_type = :folderType and accountUid =:accountUuid")
    abstract fun getFolderId(accountUuid: String, folderType: Int): Long?

    @Query("SELECT folder_type FROM folders WHERE _id = :folderId and accountUid =:accountUuid")
    abstract fun getFolderType(accountUuid: String, folderId: Long): Int?

    @Deprecated("Use the version with accountUid")
    @Query("select * from folders WHERE folder_type = :folderType and account_id = :accountId")
    abstract fun getFolder(accountId: Long, folderType: Int): FolderEntity?

    @Query("select * from folders WHERE account_id = :accountId and folder_path = :folderPath")
    abstract fun getFolder(accountId: Long, folderPath: String): FolderEntity?

    @Deprecated("Use the version with accountUid")
    @Query("select _id from folders WHERE folder_type = :folderType and account_id = :accountId")
    abstract fun getFolderId(accountId: Long, folderType: Int): Long?

    @Query("SELECT * FROM folders WHERE remote_folder_uid = :remoteFolderUid AND folder_type NOT IN (:folderType)")
    abstract fun getFolderByRemoteFolderUid(remoteFolderUid: String, folderType: Int): FolderEntity?

    @Query("SELECT * FROM folders WHERE folder_name = :folderName AND account_id = :accountId and synchronisation_enabled = 1")
    abstract fun getFolderByName(accountId: Long, folderName: String): FolderEntity?

    @Query("SELECT * FROM folders WHERE account_id = :accountId AND synchronisation_enabled = 1")
    abstract fun getSyncEnabledFolderList(accountId: Long): List<FolderEntity>

    /**
     * updateName and updateFolderPath each change a single column; call updateFolderNameAndPath
     * when both must change together.
     */
    @Query("UPDATE folders SET folder_name = :newName WHERE _id = :folderId")
    abstract fun updateName(folderId: Long, newName: String)

    @Query("UPDATE folders SET folder_path = :newPath WHERE _id = :folderId")
    abstract fun updateFolderPath(folderId: Long, newPath: String)

    /**
     * Wraps both updates in one transaction, so either the name and the path are both written or
     * neither is.
     */
    @Transaction
    open fun updateFolderNameAndPath(folderId: Long, newName: String, newPath: String) {
        updateName(folderId, newName)
        updateFolderPath(folderId, newPath)
    }

    /**
     * Counts folders by accountUid; getAllFoldersCountByAccountIdFlowable counts by account_id and
     * re-emits whenever the table changes.
     */
    @Query("SELECT COUNT(_id) FROM folders WHERE accountUid = :accountUuid")
    abstract fun getFolderCount(accountUuid: String): Int

    @Query("SELECT COUNT(_id) FROM folders where account_id =:accountId")
    abstract fun getAllFoldersCountByAccountIdFlowable(accountId: Long): Flowable<Int>

    /**
     * Only folders of type 0 are summed, the same type that resetEtagForUnifiedInbox and
     * updateUnifiedInboxRefreshing select.
     */
    @Query("SELECT SUM(unread_message_count) from folders where accountUid =:accountUuid AND folder_type = 0")
    abstract fun getSumOfUnreadMailsByAccountUuid(accountUuid: String): Int

    /**
     * folder_type is fixed at 0, so COUNT(DISTINCT folder_type) is 1 in each group that has rows.
     * The result is therefore 1 when the account has a type-0 folder with unread mails, and the
     * query yields no row when it has none.
     */
    @Query("SELECT COUNT(DISTINCT folders.folder_type) from folders WHERE folders.folder_type = '0' AND folders.unread_message_count > '0' AND account_id =:accountId group by accountUid")
    abstract fun getCountForOneInboxFlowable(accountId: Long): Flowable<Int>

    /**
     * One row per account, each holding 1; the single Int return reads only the first row, so it
     * is 1 whenever any account has an unread type-0 folder.
     */
    @Query("SELECT COUNT(DISTINCT folders.folder_type) from folders WHERE folders.folder_type = '0' AND folders.unread_message_count > '0' group by accountUid")
    abstract fun getCountForInboxFlowable(): Flowable<Int>

    @RawQuery
    abstract fun getFolderCursor(sqLiteQuery: SupportSQLiteQuery): Cursor

    /**
     * Sums across every account; with types {0, 3} and folders holding 2, 5 and 1 unread, the
     * result is 8.
     */
    @Query("SELECT SUM(unread_message_count) FROM folders WHERE folder_type IN(:folderTypes)")
    abstract fun getUnreadCountOfFoldersByType(folderTypes: Set<Int>): Int

    @Query("SELECT SUM(unread_message_count) FROM folders WHERE folder_type IN(:folderTypes)")
    abstract fun getUnreadCountOfFoldersByTypeFlow(folderTypes: Set<Int>): Flow<Int>

    /**
     * Room stores the Boolean as 1 or 0, the same value that getFolderByName and
     * getSyncEnabledFolderList filter on with synchronisation_enabled = 1.
     */
    @Query("UPDATE folders SET " + "synchronisation_enabled= :isSyncEnabled WHERE _id = :folderId")
    abstract fun updateFolderSyncState(folderId: Long, isSyncEnabled: Boolean)

    /**
     * Partial-entity update: each SortingPathUpdate finds its folder row by the FolderEntity
     * primary key and writes only the columns that SortingPathUpdate declares.
     */
    @Update(entity = FolderEntity::class)
    abstract fun updateSortingPaths(sortingPathsList: List<SortingPathUpdate>)

    /**
     * Clears folders of every account; deleteByAccountUuid limits this to one account and returns
     * the number of rows removed.
     */
    @Query("DELETE FROM folders")
    abstract fun deleteAllFolders()

    @Query(
        "UPDATE folders SET " + "synchronisation_enabled = :isSyncEnabled, " +
            "sorting_path =:sortingPath, " +
            "last_visit = :lastVisit " +
            "WHERE accountUid = :accountUid AND folder_type = :folderType"
    )
    /**
     * Updates every folder of the given type in the account, not just one, because folder_type is
     * the only other filter.
     */
    abstract fun updateLocalState(
        accountUid: String,
        folderType: Int,
        isSyncEnabled: Boolean,
        sortingPath: String,
        lastVisit: Long
    )

    @Query(
        "UPDATE folders SET " + "synchronisation_enabled = :isSyncEnabled, " +
            "sorting_path =:sortingPath, " +
            "last_visit = :lastVisit " +
            "WHERE accountUid = :accountUid AND remote_folder_uid = :remoteFolderUid"
    )
    /**
     * Overload chosen by a String second argument; it matches the folder through remote_folder_uid
     * instead of the type.
     */
    abstract fun updateLocalState(
        accountUid: String,
        remoteFolderUid: String,
        isSyncEnabled: Boolean,
        sortingPath: String,
        lastVisit: Long
    )

    @Query("DELETE FROM folders where accountUid = :accountUuid")
    abstract fun deleteByAccountUuid(accountUuid: String): Int

    /**
     * Clears the etag of type-0 folders across all accounts; resetEtags clears all of them. Both
     * return the number of rows changed.
     */
    @Query("UPDATE folders SET base_folder_etag = NULL WHERE folder_type = 0")
    abstract fun resetEtagForUnifiedInbox(): Int

    @Query("UPDATE folders SET base_folder_etag = NULL")
    abstract fun resetEtags(): Int

    @Query("DELETE FROM folders where _id = :folderId")
    abstract fun deleteById(folderId: Long): Int

    /**
     * setRefreshingState and updateFolderIsRefreshing write the same last_accessed column for a
     * single folder.
     */
    @Query("UPDATE folders SET last_accessed =:refreshingState where _id =:folderId")
    abstract fun setRefreshingState(folderId: Long, refreshingState: Boolean): Int

    @Query("UPDATE folders SET last_visit = :lastVisitDate WHERE _id = :folderId")
    abstract fun updateFolderLastVisitDate(folderId: Long, lastVisitDate: Long): Int

    @Query("UPDATE folders SET last_accessed = :refreshing WHERE _id = :folderId")
    abstract fun updateFolderIsRefreshing(folderId: Long, refreshing: Boolean)

    /**
     * Sets the flag on every type-0 folder of every account.
     */
    @Query("UPDATE folders SET last_accessed = :refreshing WHERE folder_type = 0")
    abstract fun updateUnifiedInboxRefreshing(refreshing: Boolean)

    /**
     * A null etag stores NULL, which clears the folder's etag just as resetEtags does.
     */
    @Query("UPDATE folders SET base_folder_etag =:responseEtag WHERE _id = :folderId")
    abstract fun updateFolderEtag(folderId: Long, responseEtag: String?)

    @Query("UPDATE folders SET last_synchronized_date_in_seconds = :currentTimeMillis WHERE _id =:folderId")
    abstract fun updateFolderLastSync(folderId: Long, currentTimeMillis: Long)

    @Query("UPDATE folders SET last_sync_expiration_date_in_seconds =:folderExpireDate WHERE _id =:folderId")
    abstract fun updateFolderExpireDate(folderId: Long, folderExpireDate: Int)

    /**
     * Returns one sum per (folder_type, accountUid) pair in no set order. Two type-0 folders of
     * one account with 2 and 3 unread produce a single entry of 5.
     */
    @Query("SELECT SUM(unread_message_count) FROM folders group by folder_type,accountUid")
    abstract fun getFoldersUnreadCountByAccountFlow(): Flow<List<Int>>

    @Query("UPDATE folders SET total_message_count =:totalCount WHERE _id = :folderId")
    abstract fun updateTotalMailCount(folderId: Long, totalCount: Int)

    @Query("UPDATE folders SET unread_message_count =:unreadFlaggedMailsCount WHERE _id = :folderId")
    abstract fun updateUnreadCount(folderId: Long, unreadFlaggedMailsCount: Int)

    open fun updateFolder(folderId: Long, name: String, unreadCount: Int, totalMailCount: Int) {
        updateName(folderId, name)
        updateUnreadCount(folderId, unreadCount)
        updateTotalMailCount(folderId, totalMailCount)
    }

    /**
     * Returns direct children only; grandchildren need a further call for each child.
     */
    @Query("SELECT * from folders where parent_folder_id = :parentFolderId")
    abstract fun getSubFolders(parentFolderId: Long): List<FolderEntity>
}
