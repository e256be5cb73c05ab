package com.meltarix.portal.repository

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.MailListEntity
import com.meltarix.portal.android.mail.mailsync.repo.VirtualFolderRepository
import com.meltarix.portal.core.restmail.sync.MailSyncer
import com.meltarix.portal.model.Folder
import com.meltarix.portal.queue.MailOperationFactory
import com.meltarix.portal.queue.MailOperationQueue
import dagger.Lazy
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import timber.log.Timber

/** Mail list data of the mail database. */
class MailListRepository @Inject constructor(
    private val mailDatabase: Lazy<MailDatabase>,
    private val virtualFolderRepository: VirtualFolderRepository,
    private val mailSyncer: Lazy<MailSyncer>,
    private val mailOperationQueue: Lazy<MailOperationQueue>,
    private val mailOperationFactory: Lazy<MailOperationFactory>,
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

    /** Fetches the folder's (or smart folder's) mails from the server; a failure is logged. */
    suspend fun syncMails(accountId: Long, folder: Folder) {
        try {
            mailSyncer.get().refreshMails(accountId, folder)
        } catch (e: Exception) {
            Timber.w(e, "Mail refresh failed for folder %d", folder.folderId)
        }
    }

    /**
     * Deletes in chunks of 950 ids, below SQLite's limit of bound variables; the server moves the
     * mails to its trash through the operation queue.
     */
    fun deleteMails(mailIds: Collection<Long>) {
        val mails = mailIds.mapNotNull { mailDatabase.get().mailDao().getMail(it) }
        mailIds.chunked(950) { mailDatabase.get().mailDao().deleteByIds(it) }
        mails.groupBy({ it.accountUid }, { it.remoteUid }).forEach { (accountUuid, mailUris) ->
            mailOperationQueue.get().enqueue(mailOperationFactory.get().createDeleteOperation(accountUuid, mailUris))
        }
    }
}
