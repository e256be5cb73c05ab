package com.meltarix.portal.core.restmail.sync

import android.net.Uri
import com.meltarix.portal.account.Account
import com.meltarix.portal.account.AccountUnavailableException
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.MailVirtualFolderXRefEntity
import com.meltarix.portal.android.database.room.entities.TrustedDialogImageEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.android.database.room.entities.emptyMailEntity
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.mailsync.repo.VirtualFolderRepository
import com.meltarix.portal.android.mail.mailsync.response.RestMessageHeaderResponse
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.database.repositories.MailRepository
import com.meltarix.portal.model.Folder
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.network.responses.RestFolderListResponse
import androidx.room.withTransaction
import dagger.Lazy
import javax.inject.Inject
import javax.inject.Singleton

/** Synchronises the folders and smart folders of an account, and the mail headers of a folder, with the mail server. */
@Singleton
class MailSyncer @Inject constructor(
    private val preferences: Preferences,
    private val mailCommunicatorProvider: MailCommunicatorProvider,
    private val mailDatabase: Lazy<MailDatabase>,
    private val mailRepository: Lazy<MailRepository>,
    private val virtualFolderRepository: VirtualFolderRepository,
) {
    /** ETag of the last folder list per account; an unchanged list is not sent again (304). */
    private val folderListEtags = HashMap<Long, String>()

    /**
     * Fetches the account's folder list into the database: known folders (by remote uid) are
     * updated, new ones added, and those the server no longer lists removed with their mails; the
     * smart folders among them likewise as virtual folders. Blocking, so call it off the main thread.
     */
    fun refreshFolders(accountId: Long) {
        val account = preferences.getAccount(accountId) ?: throw AccountUnavailableException("Unknown account $accountId")
        val communicator = mailCommunicatorProvider.getMailCommunicator(account.uuid)
        val response = communicator.mailRestInterface
            .getFolders(communicator.getAuthorization(), synchronized(folderListEtags) { folderListEtags[accountId] })
            .execute()
        if (response.code() == HTTP_NOT_MODIFIED) return
        if (!response.isSuccessful) throw RequestException(response.code(), "Folder list request failed")

        val folderDao = mailDatabase.get().folderDao()
        val storedFolders = folderDao.getAllByAccountSorted(account.uuid).associateBy { it.remoteFolderUid }
        val (smartFolders, mailFolders) = response.body()?.folder.orEmpty().partition { FolderTypes.isSmartInboxFolderType(it.folderType) }
        val folders = mailFolders.map { folder ->
            storedFolders[folder.uri]?.copy(folderName = folder.name, folderPath = folder.name, unreadCount = folder.unreadCount, totalCount = folder.totalCount)
                ?: FolderEntity(
                    accountId = account.id,
                    accountUid = account.uuid,
                    folderType = folder.folderType,
                    folderName = folder.name,
                    folderPath = folder.name,
                    remoteFolderUid = folder.uri,
                    unreadCount = folder.unreadCount,
                    totalCount = folder.totalCount,
                )
        }
        folderDao.insertOrReplaceList(folders)
        (storedFolders - folders.mapNotNull { it.remoteFolderUid }.toSet()).values.forEach { gone ->
            mailDatabase.get().mailDao().deleteAllMailsInFolder(gone.id)
            folderDao.deleteById(gone.id)
        }
        storeSmartFolders(account.uuid, smartFolders)
        response.headers()["ETag"]?.let { synchronized(folderListEtags) { folderListEtags[accountId] = it } }
    }

    /** The smart folders as the server lists them: new ones inserted, known ones (by remote uid) updated, the others deleted. */
    private fun storeSmartFolders(accountUuid: String, remoteFolders: List<RestFolderListResponse.RestFolder>) {
        val storedFolders = virtualFolderRepository.getVirtualFolders(accountUuid).associateBy { it.remoteUid }
        val (knownFolders, newFolders) = remoteFolders.map { folder ->
            VirtualFolderEntity(
                remoteUid = folder.uri,
                accountId = accountUuid,
                folderType = FolderTypes.FOLDER_TYPE_TO_NAME.getValue(folder.folderType),
                etag = storedFolders[folder.uri]?.etag,
                totalNumberOfMessages = folder.totalCount,
                unreadCount = folder.unreadCount,
            )
        }.partition { it.remoteUid in storedFolders }
        virtualFolderRepository.insertOrUpdateFolders(newFolders)
        virtualFolderRepository.updateFolders(accountUuid, knownFolders)
        virtualFolderRepository.deleteFolders((storedFolders.keys - remoteFolders.map { it.uri }.toSet()).toList())
    }

    /**
     * The mails of the folder, or of the smart folder, from the server; the One Inbox's header shows its
     * category folders' mails, so those come with it.
     */
    suspend fun refreshMails(accountId: Long, folder: Folder) {
        if (!folder.isVirtual) return refreshMails(accountId, folder.folderId)
        val smartFolder = virtualFolderRepository.getVirtualFolder(folder.folderId) ?: return
        refreshSmartFolderMails(accountId, smartFolder)
        if (smartFolder.folderType != FolderTypes.FOLDER_TYPE_TO_NAME[FolderTypes.ONE_INBOX_FOLDER_TYPE]) return
        virtualFolderRepository.getVirtualFolders(smartFolder.accountId).filter { it.id != smartFolder.id }
            .forEach { refreshSmartFolderMails(accountId, it) }
    }

    /**
     * Fetches the mail headers of the account's folder into the database, each mail stored by its
     * remote uid, synced and visible for push. A failure throws and leaves the stored mails as they are.
     */
    suspend fun refreshMails(accountId: Long, folderId: Long) {
        val account = preferences.getAccount(accountId) ?: throw AccountUnavailableException("Unknown account $accountId")
        val folder = mailDatabase.get().folderDao().getById(folderId) ?: return
        val communicator = mailCommunicatorProvider.getMailCommunicator(account.uuid)
        val response = communicator.mailRestInterface.getMessagesHeaders(
            communicator.getAuthorization(), null, null, "Folder/${Uri.encode(folder.remoteFolderUid)}/Mail", null, null, null,
        ).execute()
        if (!response.isSuccessful) throw RequestException(response.code(), "Mail list request failed")
        response.body()?.mail.orEmpty().forEach { store(account, folder, it) }
    }

    /**
     * Fetches the smart folder's mail headers (a 304 for its stored ETag leaves them): each mail is stored in
     * the mail folder the server names for it and linked to the smart folder, the links of mails no longer
     * listed there are dropped, then count, ETag and sync state are written. A failure throws and leaves
     * the stored rows as they are.
     */
    private suspend fun refreshSmartFolderMails(accountId: Long, folder: VirtualFolderEntity) {
        val account = preferences.getAccount(accountId) ?: throw AccountUnavailableException("Unknown account $accountId")
        val communicator = mailCommunicatorProvider.getMailCommunicator(account.uuid)
        virtualFolderRepository.updateFolderIsRefreshing(folder.id, true)
        try {
            val response = communicator.mailRestInterface.getMessagesHeaders(
                communicator.getAuthorization(), null, null, "Folder/${Uri.encode(folder.remoteUid)}/Mail", null, null, folder.etag,
            ).execute()
            if (response.code() == HTTP_NOT_MODIFIED) return
            if (!response.isSuccessful) throw RequestException(response.code(), "Smart folder mail list request failed")
            val mailIds = response.body()?.mail.orEmpty().mapNotNull { header ->
                virtualFolderRepository.getMailFolder(account.uuid, header.folderURI.orEmpty())?.let { store(account, it, header) }
            }
            val links = mailDatabase.get().mailVirtualFolderXRefDao()
            fun link(mailId: Long) = MailVirtualFolderXRefEntity(mailId, folder.id, account.uuid, MAIL_LINK_TYPE)
            links.deleteList((links.getMailsIdForVirtualFolder(folder.id) - mailIds.toSet()).map(::link))
            links.insertOrUpdateList(mailIds.map(::link))
            virtualFolderRepository.updateFolderData(folder.id, virtualFolderRepository.getNumberOfSyncedMails(folder.id), response.headers()["ETag"])
        } finally {
            virtualFolderRepository.updateBaseFolderSyncState(folder.id, false)
        }
    }

    /** Stores the mail of the header in the account's folder, with the trusted image of its sender (one change); returns its row id. */
    private suspend fun store(account: Account, folder: FolderEntity, header: RestMessageHeaderResponse): Long = mailDatabase.get().withTransaction {
        val stored = mailDatabase.get().mailDao().getMail(account.uuid, header.mailURI)
        val mailId = mailRepository.get().insertOrUpdate(
            (stored ?: emptyMailEntity(account.id, account.uuid, folder.id, header.mailURI).copy(folderType = folder.folderType)).copy(
                folderId = folder.id, subject = header.subject.orEmpty(), sender = header.from.orEmpty(), from = header.from.orEmpty(),
                sentDate = header.internalDate, receivedDate = header.internalDate, isRead = header.seen, isUnread = !header.seen,
                isSynced = true, isVisibleForPush = true,
            ),
        )
        header.trustedImageUrl?.let { mailDatabase.get().trustedDialogImageDao().insertTrustedDialogImage(listOf(TrustedDialogImageEntity(mailId, it))) }
        mailId
    }

    private companion object {
        const val HTTP_NOT_MODIFIED = 304
        /** The type of a mail's link to a smart folder, as the virtual folder queries read it. */
        const val MAIL_LINK_TYPE = "MAIL"
    }
}
