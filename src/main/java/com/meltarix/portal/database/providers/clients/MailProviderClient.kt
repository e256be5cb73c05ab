package com.meltarix.portal.database.providers.clients

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.core.restmail.sync.VirtualMailItem
import dagger.Lazy
import javax.inject.Inject

/** Reads mail listings from the mail database. */
class MailProviderClient @Inject constructor(private val mailDatabase: Lazy<MailDatabase>) {
    /**
     * The account's mails of a virtual folder, newest first, pageSize of them after the first
     * offset ones (a negative offset starts at the first).
     */
    fun getVirtualMailItemsWithOffset(accountId: Long, virtualFolderId: Long, offset: Int, pageSize: Int): List<VirtualMailItem> {
        val mailDao = mailDatabase.get().mailDao()
        return mailDatabase.get().mailVirtualFolderXRefDao().getMailsIdForVirtualFolder(virtualFolderId)
            .mapNotNull { mailDao.getMail(it) }
            .filter { it.accountId == accountId }
            .sortedByDescending { it.receivedDate }
            .drop(offset.coerceAtLeast(0))
            .take(pageSize)
            .map { VirtualMailItem(it.id, it.remoteUid, it.folderId, it.receivedDate) }
    }
}
