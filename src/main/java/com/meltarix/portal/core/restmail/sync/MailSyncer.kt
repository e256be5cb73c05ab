package com.meltarix.portal.core.restmail.sync

import android.net.Uri
import com.meltarix.portal.account.AccountUnavailableException
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.emptyMailEntity
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.database.repositories.MailRepository
import com.meltarix.portal.network.MailCommunicatorProvider
import dagger.Lazy
import javax.inject.Inject
import javax.inject.Singleton

/** Synchronises the folders of an account, and the mail headers of a folder, with the mail server. */
@Singleton
class MailSyncer @Inject constructor(
    private val preferences: Preferences,
    private val mailCommunicatorProvider: MailCommunicatorProvider,
    private val mailDatabase: Lazy<MailDatabase>,
    private val mailRepository: Lazy<MailRepository>,
) {
    /** ETag of the last folder list per account; an unchanged list is not sent again (304). */
    private val folderListEtags = HashMap<Long, String>()

    /**
     * Fetches the account's folder list into the database: known folders (by remote uid) are
     * updated, new ones added, and those the server no longer lists removed with their mails.
     * Blocking, so call it off the main thread.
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
        val folders = response.body()?.folder.orEmpty().map { folder ->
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
        response.headers()["ETag"]?.let { synchronized(folderListEtags) { folderListEtags[accountId] = it } }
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
        response.body()?.mail.orEmpty().forEach { header ->
            val stored = mailDatabase.get().mailDao().getMail(account.uuid, header.mailURI)
            mailRepository.get().insertOrUpdate(
                (stored ?: emptyMailEntity(account.id, account.uuid, folder.id, header.mailURI).copy(folderType = folder.folderType)).copy(
                    folderId = folder.id, subject = header.subject.orEmpty(), sender = header.from.orEmpty(), from = header.from.orEmpty(),
                    sentDate = header.internalDate, receivedDate = header.internalDate, isRead = header.seen, isUnread = !header.seen,
                    isSynced = true, isVisibleForPush = true,
                ),
            )
        }
    }

    private companion object {
        const val HTTP_NOT_MODIFIED = 304
    }
}
