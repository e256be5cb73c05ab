package com.meltarix.portal.repository

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.MailListEntity
import com.meltarix.portal.android.mail.mailsync.repo.VirtualFolderRepository
import com.meltarix.portal.model.Folder
import dagger.Lazy
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/** Mail list data of the mail database. */
class MailListRepository @Inject constructor(
    private val mailDatabase: Lazy<MailDatabase>,
    private val virtualFolderRepository: VirtualFolderRepository,
) {
    fun getAllMailIdsWithTrustedImages(): List<Long> = mailDatabase.get().trustedDialogImageDao().getMailIdsWithTrustedImages()

    /** The mails of a folder or of a virtual folder, newest first; emits again on each change. */
    fun getMails(folder: Folder): Flow<List<MailListEntity>> = if (folder.isVirtual) {
        mailDatabase.get().virtualFolderDao().getMailsFlow(folder.folderId)
    } else {
        mailDatabase.get().mailDao().getMailsByFolderIdFlow(folder.folderId)
    }

    suspend fun getFolderName(folderId: Long): String? = mailDatabase.get().folderDao().getById(folderId)?.folderName

    @Suppress("DEPRECATION")
    fun getFolderId(accountId: Long, folderType: Int): Long? = mailDatabase.get().folderDao().getFolderId(accountId, folderType)

    fun getVirtualFolderId(accountId: Long, folderType: Int): Long? = virtualFolderRepository.getVirtualFolderId(accountId, folderType)

    /** Deletes in chunks of 950 ids, below SQLite's limit of bound variables. */
    fun deleteMails(mailIds: Collection<Long>) {
        mailIds.chunked(950) { mailDatabase.get().mailDao().deleteByIds(it) }
    }
}
