package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A virtual (smart) folder of an account; accountId holds the account uuid. */
@Entity(tableName = "virtual_folders")
data class VirtualFolderEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val remoteUid: String,
    val accountId: String,
    val folderType: String,
    @ColumnInfo(name = "eTag") val etag: String? = null,
    @ColumnInfo(name = "lastVisitDate") val lastVisit: Long = 0,
    @ColumnInfo(name = "lastSync") val lastSynced: Long = 0,
    val totalNumberOfMessages: Int = 0,
    val unreadCount: Int = 0,
    val isRefreshing: Boolean = false,
) {
    fun copyWith(id: Long, lastSynced: Long, lastVisit: Long) = copy(id = id, lastSynced = lastSynced, lastVisit = lastVisit)
}

/** Links a mail to a virtual folder. */
@Entity(tableName = "virtual_mail_xref", primaryKeys = ["virtualMailId", "virtualFolderId"])
data class MailVirtualFolderXRefEntity(
    val virtualMailId: Long,
    val virtualFolderId: Long,
    val accountUuid: String,
    val mailType: String,
)

/** Maps an account's virtual account id to its uuid. */
@Entity(tableName = "virtual_account_info")
data class VirtualAccountInfoEntity(@PrimaryKey val virtualAccountId: String, val accountUuid: String)

/** Maps a numeric account id to the account uuid that virtual_folders.accountId holds. */
@Entity(tableName = "virtual_account_xref")
data class VirtualAccountXRefEntity(@PrimaryKey val accountId: Long, val accountUuid: String)
