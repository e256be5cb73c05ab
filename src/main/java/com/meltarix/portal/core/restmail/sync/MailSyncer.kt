package com.meltarix.portal.core.restmail.sync

import com.meltarix.portal.account.AccountUnavailableException
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.network.MailCommunicatorProvider
import dagger.Lazy
import javax.inject.Inject
import javax.inject.Singleton

/** Synchronises the folders of an account with the mail server. */
@Singleton
class MailSyncer @Inject constructor(
    private val preferences: Preferences,
    private val mailCommunicatorProvider: MailCommunicatorProvider,
    private val mailDatabase: Lazy<MailDatabase>,
) {
    /** ETag of the last folder list per account; an unchanged list is not sent again (304). */
    private val folderListEtags = HashMap<Long, String>()

    /**
     * Fetches the account's folder list into the database: known folders (by remote uid) are
     * updated, new ones added. Blocking, so call it off the main thread.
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
            storedFolders[folder.uri]?.copy(folderName = folder.name, unreadCount = folder.unreadCount, totalCount = folder.totalCount)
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
        response.headers()["ETag"]?.let { synchronized(folderListEtags) { folderListEtags[accountId] = it } }
    }

    private companion object {
        const val HTTP_NOT_MODIFIED = 304
    }
}
