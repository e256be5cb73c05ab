/*
 * Room rows of the `folders` table, plus two projections that folder queries read or write.
 * FolderEntity maps each column by name, and most columns have defaults, so a new folder needs
 * only its account, type, name and path; an id of 0 lets Room generate the key.
 * FolderManagementEntity embeds the whole folder row, so its query must return the folder's
 * columns unprefixed beside subCount and accessible. SortingPathUpdate carries only the key and
 * the sorting path column.
 */
package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The two sync columns count seconds, as their names say. isSyncEnabled defaults to true, so a new
 * folder is synchronised unless its writer turns it off.
 */
@Entity(tableName = "folders")
data class FolderEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") val id: Long = 0,
    @ColumnInfo(name = "account_id") val accountId: Long,
    val accountUid: String,
    @ColumnInfo(name = "folder_type") val folderType: Int,
    @ColumnInfo(name = "folder_name") val folderName: String,
    @ColumnInfo(name = "folder_path") val folderPath: String,
    @ColumnInfo(name = "parent_folder_id") val parentFolderId: Long? = null,
    @ColumnInfo(name = "remote_folder_uid") val remoteFolderUid: String? = null,
    @ColumnInfo(name = "sorting_path") val sortingPath: String? = null,
    @ColumnInfo(name = "calculate_sorting_path") val calculateSortingPath: String? = null,
    @ColumnInfo(name = "synchronisation_enabled") val isSyncEnabled: Boolean = true,
    @ColumnInfo(name = "unread_message_count") val unreadCount: Int = 0,
    @ColumnInfo(name = "total_message_count") val totalCount: Int = 0,
    @ColumnInfo(name = "last_visit") val lastVisit: Long = 0,
    @ColumnInfo(name = "base_folder_etag") val etag: String? = null,
    /** FolderDao stores the refreshing flag here. */
    @ColumnInfo(name = "last_accessed") val lastAccessed: Boolean = false,
    @ColumnInfo(name = "last_synchronized_date_in_seconds") val lastSynchronized: Long = 0,
    @ColumnInfo(name = "last_sync_expiration_date_in_seconds") val lastSyncExpiration: Int = 0,
)

/** A folder with its number of direct sub-folders (null when none) and its accessible flag. */
data class FolderManagementEntity(@Embedded val folder: FolderEntity, val subCount: Int?, val accessible: Boolean)

/** The sorting path of one folder, written by FolderDao.updateSortingPaths. */
data class SortingPathUpdate(
    @ColumnInfo(name = "_id") val id: Long,
    @ColumnInfo(name = "sorting_path") val sortingPath: String,
)
