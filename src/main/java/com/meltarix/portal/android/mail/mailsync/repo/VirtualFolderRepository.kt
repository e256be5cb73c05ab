/*
 * Reads and writes virtual folders, their sync bookkeeping and the cross-reference rows linking
 * mails to virtual folders, all through the Room mail database. Every call gets its DAO from the
 * lazily provided database, so the database is created on first use and shared afterwards. During
 * sync, updateFolders merges remote folder lists into stored rows, while updateFolderData and
 * updateBaseFolderSyncState record progress and completion. Methods that take a Folder require it
 * to be virtual and use its folderId as the virtual folder id.
 */
package com.meltarix.portal.android.mail.mailsync.repo

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.dao.FolderDao
import com.meltarix.portal.android.database.room.dao.MailVirtualFolderXRefDao
import com.meltarix.portal.android.database.room.dao.VirtualFolderDao
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.MailListEntity
import com.meltarix.portal.android.database.room.entities.MailVirtualFolderXRefEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.model.Folder
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter
import com.meltarix.portal.ui.maillist.viewmodel.attachmentStates
import com.meltarix.portal.ui.maillist.viewmodel.favoriteStates
import com.meltarix.portal.ui.maillist.viewmodel.unreadStates
import dagger.Lazy
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Layer to access virtual folder and their relations data e.g. xref table between folders and mails.
 */
class VirtualFolderRepository(private val mailDatabase: Lazy<MailDatabase>) {

    /**
     * Each helper calls mailDatabase.get(); dagger's Lazy builds the database on the first get and
     * returns that same instance on later calls.
     */
    private fun dao(): VirtualFolderDao {
        return mailDatabase.get().virtualFolderDao()
    }

    private fun folderDao(): FolderDao {
        return mailDatabase.get().folderDao()
    }

    private fun mailVirtualFolderXRefDao(): MailVirtualFolderXRefDao {
        return mailDatabase.get().mailVirtualFolderXRefDao()
    }

    /**
     * Room runs the whole Runnable in one database transaction, so its writes are committed
     * together.
     */
    private fun runInTransaction(task: Runnable) {
        return mailDatabase.get().runInTransaction(task)
    }

    fun insertOrUpdateFolders(list: List<VirtualFolderEntity>) = dao().insertOrUpdateList(list)

    fun updateFolders(accountUuid: String, list: List<VirtualFolderEntity>) {
        // Stored rows are keyed by remoteUid; if two stored rows share a remoteUid, associateBy
        // keeps the last one.
        val storedFolders = dao().getVirtualFolders(accountUuid).associateBy {
            it.remoteUid
        }
        // Only folders that already exist locally are updated; new remote folders are dropped here
        // and need insertOrUpdateFolders. Example: stored {A→id 5}, list {A, B} gives one update,
        // A with id 5 and A's stored lastSynced and lastVisit.
        val foldersToUpdate = list.mapNotNull { folder ->
            storedFolders[folder.remoteUid]?.let { storedFolder ->
                // sync date should be only updated after sync finished
                folder.copyWith(id = storedFolder.id, lastSynced = storedFolder.lastSynced, lastVisit = storedFolder.lastVisit)
            }
        }

        dao().updateList(foldersToUpdate)
    }

    fun deleteAllFoldersForAccount(uuid: String) {
        dao().deleteByAccountUuid(uuid)
    }

    /**
     * The numeric type is first mapped to its folder name; a type with no name returns null
     * without querying.
     */
    fun getVirtualFolderId(accountId: Long, folderType: Int): Long? {
        val folderName = FolderTypes.FOLDER_TYPE_TO_NAME[folderType]
        return if (folderName != null) {
            dao().getVirtualFolderFor(accountId, folderName)?.id
        } else {
            null
        }
    }

    fun getVirtualFolderId(accountId: Long, folderType: String): Long? {
        return dao().getVirtualFolderFor(accountId, folderType)?.id
    }

    /**
     * Returns the first matching folder for the account, or null if the type has no name or
     * nothing matches.
     */
    fun getVirtualFolder(accountUuid: String, folderType: Int) = FolderTypes.FOLDER_TYPE_TO_NAME[folderType]?.let {
        dao().getVirtualFolderFor(accountUuid, it).getOrNull(0)
    }

    fun getVirtualFolder(folder: Folder): VirtualFolderEntity? {
        // require throws IllegalArgumentException for a non-virtual folder.
        require(folder.isVirtual)
        return getVirtualFolder(folder.folderId)
    }

    fun getVirtualFolder(folderId: Long) = dao().getVirtualFolder(folderId)

    /**
     * lastSynced defaults to the time of the call; the DAO takes lastSynced before eTag, unlike
     * this method's parameter order.
     */
    fun updateFolderData(folderId: Long, totalCount: Int, eTag: String?, lastSynced: Long = System.currentTimeMillis()) {
        dao().updateFolderData(folderId, totalCount, lastSynced, eTag)
    }

    fun updateFolderEtag(folderId: Long, eTag: String?) {
        dao().updateFolderEtag(folderId, eTag)
    }

    /**
     * Clearing the refreshing flag and optionally writing the sync time share one transaction, so
     * both updates are committed together.
     */
    fun updateBaseFolderSyncState(folderId: Long, updateFolderLastSync: Boolean, lastSynced: Long = System.currentTimeMillis()) = runInTransaction {
        dao().updateFolderIsRefreshing(folderId, false)

        if (updateFolderLastSync) {
            dao().updateFolderLastSync(folderId, lastSynced)
        }
    }

    fun getVirtualFolders(accountUuid: String): List<VirtualFolderEntity> {
        return dao().getVirtualFolders(accountUuid)
    }

    fun getMailFolder(accountUuid: String, remoteFolderId: String): FolderEntity? = folderDao().getByAccountAndRemoteUid(accountUuid, remoteFolderId)

    fun getRemoteMailUuids(accountUuid: String): List<String> = mailDatabase.get().mailDao().getAllRemoteMailUuids(accountUuid)

    /**
     * The DAO result is nullable; null becomes 0.
     */
    fun getNumberOfSyncedMails(virtualFolderId: Long): Int = mailVirtualFolderXRefDao().getNumberOfSyncedMails(virtualFolderId) ?: 0

    fun updateFolderIsRefreshing(folderId: Long, isRefreshing: Boolean) {
        dao().updateFolderIsRefreshing(folderId, isRefreshing)
    }

    /**
     * unreadOnly restricts the query to unread mails; otherwise both states are passed, which
     * applies no read-state filter.
     */
    fun getMails(virtualFolder: VirtualFolderEntity, internalDateAfter: Long, unreadOnly: Boolean = false): Flow<List<MailListEntity>> {
        val unreadStates = if (unreadOnly) {
            listOf(true)
        } else {
            listOf(true, false)
        }
        return dao().getMailsFlow(
            virtualFolderId = virtualFolder.id,
            internalDateAfter = internalDateAfter,
            unreadStates = unreadStates
        )
    }

    /**
     * Takes only the first emission of the flow, giving a one-shot snapshot; the call suspends
     * until the query emits once. The three filter lists come from the MailFilter set extensions.
     */
    suspend fun getMails(virtualFolder: Folder, mailFilters: Set<MailFilter>): List<MailListEntity> {
        require(virtualFolder.isVirtual)
        return dao().getMailsFlow(
            virtualFolderId = virtualFolder.folderId,
            unreadStates = mailFilters.unreadStates(),
            starredStates = mailFilters.favoriteStates(),
            attachmentStates = mailFilters.attachmentStates()
        ).first()
    }

    /**
     * Same virtual-folder check as above; the folder's folderId is passed as the virtual folder
     * id.
     */
    fun getMostRecentMailTimeStampForFolder(accountId: Long, folder: Folder): Long {
        require(folder.isVirtual)
        return dao().getMostRecentMailTimeStampForFolder(accountId, folder.folderId)
    }

    /**
     * Returns the DAO's Int result unchanged.
     */
    fun updateFolderLastVisitDate(folder: Folder, lastVisit: Long): Int {
        require(folder.isVirtual)
        return dao().updateFolderLastVisitDate(folder.folderId, lastVisit)
    }

    fun getXrefsForMail(mailId: Long): List<MailVirtualFolderXRefEntity> {
        return mailVirtualFolderXRefDao().getXrefsForMail(mailId)
    }

    fun updateFolderUnreadCount(folderId: Long, unreadCount: Int) {
        dao().updateFolderUnreadCount(folderId, unreadCount)
    }

    fun deleteFolders(folderRemoteUids: List<String>) {
        dao().deleteByVirtualFolderId(folderRemoteUids)
    }

    fun getVirtualFoldersForMail(mailId: Long): List<VirtualFolderEntity> = mailVirtualFolderXRefDao().getVirtualFolderForMail(mailId)

    /**
     * Uses the DAO's row order; null when the mail belongs to no virtual folder.
     */
    fun getFirstVirtualFolderForMail(mailId: Long): VirtualFolderEntity? = mailVirtualFolderXRefDao().getVirtualFolderForMail(mailId).firstOrNull()

    companion object {
        // falls back to folder type 6 when no type carries the given name
        fun folderTypeOf(name: String): Int = FolderTypes.FOLDER_TYPE_TO_NAME.entries.firstOrNull {
            // Matches the first map entry whose name equals the argument, so if several types
            // share a name, the map's iteration order decides which type is returned.
            it.value == name
        }?.key ?: 6
    }
}
