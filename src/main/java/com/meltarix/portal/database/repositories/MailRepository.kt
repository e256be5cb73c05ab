/*
 * Wraps the Room mail DAO so callers can read, insert, star, move, hide and delete mail rows.
 * After some writes it posts content-resolver change notifications on URIs built from the provider
 * authority, so observers of those URIs can refresh. Each call fetches the database through the
 * dagger Lazy. Bulk operations on ids or remote uids are split into chunks of 950, with one DAO
 * call per chunk and the results joined in chunk order. Live Rx and Flow streams are passed
 * through distinctUntilChanged, and pruning old mail hides starred rows and deletes the rest
 * inside one transaction.
 */
package com.meltarix.portal.database.repositories

import android.content.Context
import android.net.Uri

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.RoomMailProvider.Companion.getAuthority
import com.meltarix.portal.android.database.room.RoomMailProvider.Companion.getMailExtendedViewUri
import com.meltarix.portal.android.database.room.RoomMailProvider.Companion.getMailMovedUri
import com.meltarix.portal.android.database.room.RoomMailProvider.Companion.getMailStarredExtendedViewUri
import com.meltarix.portal.android.database.room.RoomMailProvider.Companion.getMailStarredUri
import com.meltarix.portal.android.database.room.RoomMailProvider.Companion.getMailUri
import com.meltarix.portal.android.database.room.RoomMailProvider.Companion.getSingleMailUri
import com.meltarix.portal.android.database.room.dao.handleUnknownFolder
import com.meltarix.portal.android.database.room.entities.ConversationMailXRefEntity
import com.meltarix.portal.android.database.room.entities.InboxAdData
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.database.room.entities.MailIdEntity
import com.meltarix.portal.android.database.room.entities.MailListEntity
import com.meltarix.portal.core.restmail.sync.VirtualMailItem
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.database.orm.MailIdStarred
import com.meltarix.portal.database.orm.NotificationMail
import com.meltarix.portal.database.orm.toMail
import com.meltarix.portal.database.providers.clients.MailProviderClient
import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MessageType
import com.meltarix.portal.repository.BaseRepository
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter
import com.meltarix.portal.ui.maillist.viewmodel.attachmentStates
import com.meltarix.portal.ui.maillist.viewmodel.favoriteStates
import com.meltarix.portal.ui.maillist.viewmodel.unreadStates

import dagger.Lazy

import io.reactivex.Flowable

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged

import timber.log.Timber

/**
 * Repository for all interaction with the mail table of the database.
 */
class MailRepository(
    private val context: Context,
    private val mailDatabase: Lazy<MailDatabase>,
    private val mailProviderClient: MailProviderClient
) : BaseRepository(mailDatabase), CoroutineScope {
    /**
     * Computed once at construction from the context; every notification URI in this class is
     * built from it.
     */
    private val authority = getAuthority(context)

    /**
     * Coroutines launched from this scope run on the IO pool under a single parent Job. Cancelling
     * that Job cancels all of them.
     */
    private val ioScopeContext: CoroutineContext = Dispatchers.IO + Job()

    /**
     * Returns the same ioScopeContext on every read, so all coroutines launched from this
     * repository share the IO dispatcher and the one parent Job.
     */
    override val coroutineContext: CoroutineContext
        get() = ioScopeContext

    /**
     * Unlike moveMessages, this posts no content-resolver notification after deleting.
     */
    fun deleteAllMailsInFolder(folderId: Long) {
        mailDatabase.get().mailDao().deleteAllMailsInFolder(folderId)
    }

    // Chunks of 950 keep each query below SQLite's limit of bound variables.
    @JvmName("deleteMailsByIds")
    fun deleteMails(mailIds: Collection<Long>) {
        // chunked with a transform calls the DAO once per chunk, so 2000 ids become deletes of
        // 950, 950 and 100. An empty collection makes no DAO call. Each chunk is its own DAO call,
        // and this method opens no transaction around them.
        mailIds.chunked(950) { sublist ->
            mailDatabase.get().mailDao().deleteByIds(sublist)
        }
    }

    /**
     * The JvmName values give Java callers the distinct names deleteMailsByIds and
     * deleteMailsByRemoteUids for the two overloads.
     */
    @JvmName("deleteMailsByRemoteUids")
    fun deleteMails(remoteMailUids: List<String>) {
        remoteMailUids.chunked(950) { sublistRemoteUids ->
            mailDatabase.get().mailDao().deleteByUids(sublistRemoteUids)
        }
    }

    /**
     * Passes through the list of row ids that the DAO returns for the deleted account mails.
     */
    fun deleteMailsForAccountAndGetDeletedIds(accountUuid: String): List<Long> {
        return mailDatabase.get().mailDao().deleteMailsForAccountAndGetDeletedIds(accountUuid)
    }

    fun getMail(folderId: Long, remoteMailUid: String): Mail? {
        val mailDatabaseEntity = mailDatabase.get().mailDao()
            .getMail(folderId, remoteMailUid)
        // Null when the DAO finds no row for that folder and uid; otherwise toMail maps the entity
        // to the ORM Mail.
        return mailDatabaseEntity?.toMail()
    }

    fun getMail(mailId: Long): Mail? {
        val mailDatabaseEntity = mailDatabase.get().mailDao().getMail(mailId)
        return mailDatabaseEntity?.toMail()
    }

    /**
     * Both flags are written in one call; removeRemovableMessagesOutsideOfSyncInterval passes
     * false for both to hide starred mail instead of deleting it.
     */
    fun updateMailSyncedState(mailId: Long, isSynced: Boolean, isVisible: Boolean) {
        mailDatabase.get().mailDao()
            .updateMailSyncedState(mailId, isSynced, isVisible)
    }

    /**
     * Also called at the end of moveMessages, after the moved-URI notification.
     */
    fun notifyUpdatesExtended() {
        val uri = getMailExtendedViewUri(authority)
        context.contentResolver.notifyChange(uri, null)
    }

    fun getVirtualMailItems(accountId: Long, virtualFolderId: Long, offset: Int = -1, pageSize: Int = 50): List<VirtualMailItem> {
        // The offset and pageSize defaults are forwarded unchanged; this read goes through the
        // provider client rather than the DAO.
        return mailProviderClient.getVirtualMailItemsWithOffset(accountId, virtualFolderId, offset, pageSize)
    }

    fun getRemoteMailUids(folderId: Long, accountId: Long): List<String> {
        return mailDatabase.get().mailDao().getMailUids(folderId, accountId)
    }

    fun getRemoteMailUidsByIds(mailIds: List<Long>): List<String> {
        return mailDatabase.get().mailDao().getMailUidsByIds(mailIds)
    }

    fun getUnreadCount(remoteMailUids: List<String>): Int {
        return mailDatabase.get().mailDao().getUnreadCount(remoteMailUids)
    }

    /**
     * @return A list of mail ids and their starred status for the redundant mails in the given folder.
     */
    private fun getRedundantMails(accountUuid: String, folderId: Long, offset: Int = 0): List<MailIdStarred> {
        // The offset argument is passed straight to the DAO query;
        // removeRemovableMessagesOutsideOfSyncInterval supplies maxMailsToKeepInSync here.
        val redundantMailIdsAndStarred = mailDatabase.get().mailDao().getRedundantMailIdsAndStarred(accountUuid, folderId, offset)
        // Presized to the DAO result, then mapTo copies only each row's id and starred flag into
        // MailIdStarred.
        val mailIdsStarred = ArrayList<MailIdStarred>(redundantMailIdsAndStarred.size)
        redundantMailIdsAndStarred.mapTo(mailIdsStarred) { mailStarred ->
            MailIdStarred(mailStarred.id, mailStarred.isStarred)
        }

        return mailIdsStarred
    }

    fun updateMailStarredState(accountUuid: String, remoteMailUids: Array<String>, isStarred: Boolean) {
        // Alter table in several chunks so we do not exceed the limit from SQLite.
        remoteMailUids.toList().chunked(950) { sublist ->
            mailDatabase.get().mailDao().updateMailStarredState(accountUuid, sublist, isStarred)
        }
        // Posted once, after all chunks are written, not once per chunk.
        val uri = getMailStarredUri(authority)
        context.contentResolver.notifyChange(uri, null)
    }

    /**
     * Unlike the uid overload, this one posts no notification; a caller can use
     * notifyMailStarredState afterwards.
     */
    fun updateMailStarredState(mailIds: List<Long>, isStarred: Boolean) {
        mailIds.chunked(950) { sublist ->
            mailDatabase.get().mailDao().updateMailStarredState(sublist, isStarred)
        }
    }

    fun moveMessages(accountUuid: String, remoteMailUids: Array<String>, folderId: Long) {
        // toSet drops duplicate uids before chunking while keeping first-seen order, so
        // ["a","a","b"] moves as a single chunk of two.
        remoteMailUids.toSet().chunked(950) { remoteMailUidsChunk ->
            mailDatabase.get().mailDao().moveMails(accountUuid, remoteMailUidsChunk, folderId)
        }

        // Observers are notified on two URIs, the moved URI and then the extended view URI, and
        // only after every chunk has been moved.
        val uri = getMailMovedUri(authority)
        context.contentResolver.notifyChange(uri, null)

        notifyUpdatesExtended()
    }

    fun getMailsByRemoteUuids(accountId: Long, databaseMailUuids: List<String>): List<MailListEntity> {
        val ormMails: MutableList<MailListEntity> = arrayListOf()
        // Rows are appended chunk by chunk, so the result keeps the chunk order, with each chunk
        // in the DAO's own order.
        databaseMailUuids.chunked(950) { sublist ->
            ormMails.addAll(mailDatabase.get().mailDao().getMailsByRemoteUids(accountId, sublist))
        }
        return ormMails
    }

    fun getMailsForFolder(accountId: Long, folderId: Long, mailFilters: Set<MailFilter> = emptySet()): List<MailListEntity> {
        // Assigned exactly once, in whichever branch runs.
        val ormMails: List<MailListEntity>
        // -100 / -200 identify the unified inbox
        if (accountId == -100L && folderId == -200L) {
            // In the unified inbox branch, accountId and folderId are not passed on. Only the
            // three state sets derived from mailFilters narrow the query.
            ormMails = mailDatabase.get().mailDao().getMailsForUnifiedInbox(
                unreadStates(mailFilters),
                attachmentStates(mailFilters),
                favoriteStates(mailFilters)
            )
        } else {
            ormMails = mailDatabase.get().mailDao().getMailsForFolder(
                accountId,
                folderId,
                unreadStates(mailFilters),
                attachmentStates(mailFilters),
                favoriteStates(mailFilters)
            )
        }
        return ormMails
    }

    private fun notifyUpdates(mailId: Long? = null) {
        // With an id, only that mail's URI is notified, so notifyUpdates(42) uses
        // getSingleMailUri(authority, 42). Without an id, the general mail URI is notified.
        val uri = mailId?.let { getSingleMailUri(authority, it) } ?: getMailUri(authority)
        context.contentResolver.notifyChange(uri, null)
    }

    fun notifyMailStarredState(): Uri {
        val uri = getMailStarredUri(authority)
        context.contentResolver.notifyChange(uri, null)

        // Returns the notified URI so the caller can reuse it, for example to register an
        // observer.
        return uri
    }

    fun notifyMailStarredStateExtended() {
        context.contentResolver.notifyChange(getMailStarredExtendedViewUri(authority), null)
    }

    fun getNumberOfSyncedMails(accountUuid: String, folderId: Long): Int {
        return mailDatabase.get().mailDao().getNumberOfSyncedMails(accountUuid, folderId)
    }

    fun getSyncPointDateMillis(accountUuid: String, folderId: Long): Long? {
        return mailDatabase.get().mailDao().getSyncPointDateMillis(accountUuid, folderId)
    }

    /**
     * Same lookup as getSyncPointDateMillis, but the DAO query also counts hidden mails; null when
     * the DAO finds nothing.
     */
    fun getSyncPointDateMillisIncludingHiddenMails(accountUuid: String, folderId: Long): Long? {
        return mailDatabase.get().mailDao().getSyncPointDateMillisIncludingHiddenMails(accountUuid, folderId)
    }

    /**
     * Calculate redundant emails and hides those which are starred and deletes all others.
     */
    fun removeRemovableMessagesOutsideOfSyncInterval(accountUuid: String, folderId: Long, maxMailsToKeepInSync: Int) {
        // maxMailsToKeepInSync serves as the query offset, so only rows beyond that many count as
        // redundant.
        val redundantMailIds = getRedundantMails(accountUuid, folderId, maxMailsToKeepInSync)
        // Returning early avoids opening a transaction when nothing is redundant.
        if (redundantMailIds.isEmpty()) return
        // Hiding starred rows and deleting the others run in one transaction from BaseRepository,
        // so either both kinds of change are applied or neither is.
        runInTransaction {
            // Starred rows are hidden and map to null; unstarred rows map to their id. For
            // [(1,true),(2,false),(3,false)], mail 1 is hidden and [2,3] are deleted.
            val unstarredMailsToRemove = redundantMailIds.mapNotNull { mailIdStarred ->
                when (mailIdStarred.isStarred) {
                    true -> {
                        Timber.d("While calculating redundant emails we hide mail: %s", mailIdStarred.id)
                        updateMailSyncedState(mailIdStarred.id, false, false)
                        // Posted inside the transaction, once per hidden mail, on that mail's
                        // single-mail URI.
                        notifyUpdates(mailIdStarred.id)
                        null
                    }
                    else -> mailIdStarred.id
                }
            }
            Timber.d("Sync wants to remove redundant emails: %s", unstarredMailsToRemove.size)
            // Resolves to the Collection<Long> overload, so large deletes are still split into
            // chunks of 950.
            deleteMails(unstarredMailsToRemove)
        }
    }

    fun getSyncedMailIds(uuid: String, id: Long): List<MailIdEntity> {
        return mailDatabase.get().mailDao()
            .getSyncedMailIds(uuid, id)
    }

    fun getExistingRemoteMailUids(folderId: Long, messageUids: List<String>): List<String> {
        val existingRemoteMailUids: MutableList<String> = arrayListOf()
        messageUids.chunked(950) { sublist ->
            val localUids =
                mailDatabase.get().mailDao().getSpecificDistinctRemoteMailUids(folderId, sublist)
            existingRemoteMailUids.addAll(
                localUids
            )
        }
        return existingRemoteMailUids
    }

    fun getMailUpdatesFlowable(id: Long): Flowable<Mail> {
        // Each emitted entity is mapped to Mail, and an emission is dropped when it equals the
        // previous Mail.
        return mailDatabase.get().mailDao().getByIdFlowable(id)
            .map { mailEntity -> mailEntity.toMail() }.distinctUntilChanged()
    }

    fun getFolderMailUpdatesFlowByFolder(folderId: Long): Flow<List<MailListEntity>> =
        mailDatabase.get().mailDao().getMailsByFolderIdFlow(folderId).distinctUntilChanged()

    fun getFolderMailUpdatesFlowByAccount(accountId: Long): Flow<List<MailListEntity>> =
        mailDatabase.get().mailDao().getMailsByAccountIdFlow(accountId)
            .distinctUntilChanged().handleUnknownFolder()

    fun getFolderMailUpdatesFlow(): Flow<List<MailListEntity>> =
        mailDatabase.get().mailDao().getMailsFlow().distinctUntilChanged()

    fun setMessagesHidden(mailIds: Set<Long>, hiddenSwipeDeleted: Int) {
        // Each chunk is converted to an array for the DAO; hiddenSwipeDeleted is written as given
        // to every row.
        mailIds.chunked(950) { sublist ->
            mailDatabase.get().mailDao().updateMailsHiddenState(sublist.toTypedArray(), hiddenSwipeDeleted)
        }
    }

    fun getInboxAdsByFolder(accountId: Long, folderId: Long): List<MailEntity> {
        return mailDatabase.get().mailDao().getInboxAdsByFolderId(accountId, folderId)
    }

    fun deleteAllInboxAds() {
        mailDatabase.get().mailDao().deleteAllInboxAds()
    }

    fun getNewMailsInSyncedFolder(accountId: Long, lastChecked: Long): List<NotificationMail> {
        val notificationMailViews: MutableList<NotificationMail> = mutableListOf()
        // Each DAO row is converted with NotificationMail.fromNotificationMail, keeping the query
        // order.
        mailDatabase.get().mailDao()
            .getNewMailsInSyncedFolder(accountId, lastChecked)
            .forEach { notificationMailView ->
                notificationMailViews.add(NotificationMail.fromNotificationMail(notificationMailView))
            }
        return notificationMailViews
    }

    /**
     * Stores a mail, or updates the stored one of the same remote uid and account, and links it to
     * its conversation (shown). Returns its row id.
     */
    suspend fun insertOrUpdate(mail: MailEntity): Long {
        val mailDao = mailDatabase.get().mailDao()
        // The row id returned by insertOrUpdate is the first argument of the link entity, together
        // with the mail's conversationId and sentDate. also then returns that same id unchanged.
        return mailDao.insertOrUpdate(mail).also { mailDao.insertConversationLink(ConversationMailXRefEntity(it, mail.conversationId, null, mail.sentDate)) }
    }

    fun insertList(entities: List<MailEntity>): List<Long> {
        // Not chunked, writes no conversation links and posts no notification, unlike
        // insertOrUpdate.
        return mailDatabase.get().mailDao().insertOrReplaceList(entities)
    }

    fun updateMailAnsweredState(mailId: Long, state: Boolean) {
        return mailDatabase.get().mailDao().updateMailAnsweredState(mailId, state)
    }

    fun updateMailForwardedState(mailId: Long, state: Boolean) {
        return mailDatabase.get().mailDao().updateMailForwardedState(mailId, state)
    }

    fun updateInboxAdAsRead(inboxAdUid: String) {
        mailDatabase.get().mailDao().updateInboxAdReadState(inboxAdUid, false)
    }

    fun updateMailUnread(mailIds: List<Long>, isUnread: Boolean) {
        mailDatabase.get().mailDao().updateMailUnreadState(mailIds, isUnread)
    }

    fun getAllMessagesWithPreviewToDownload(accountId: Long, folder: Folder): List<MailEntity> {
        // Virtual folders use a separate DAO query, still keyed by folder.folderId.
        return if (!folder.isVirtual) {
            mailDatabase.get().mailDao().getAllMessagesWithPreviewToDownload(accountId, folder.folderId)
        } else {
            mailDatabase.get().mailDao().getAllMessagesWithPreviewToDownloadForVirtualFolder(accountId, folder.folderId)
        }
    }

    fun getAllMessagesWithPreviewToDownload(accountId: Long, mailUids: List<String>): List<MailEntity> {
        val allMessages: MutableList<MailEntity> = arrayListOf()
        // The uid overload chunks by 950 and appends each chunk's results in order.
        mailUids.chunked(950) { sublist ->
            allMessages.addAll(mailDatabase.get().mailDao().getAllMessagesWithPreviewToDownload(
                accountId,
                sublist
            ))
        }
        return allMessages
    }

    fun updatePreviewText(mailId: Long, textBody: String, preview: String, previewStatus: Int) {
        mailDatabase.get().mailDao().updateMailPreview(mailId, textBody, preview, previewStatus)
    }

    fun updateMailHTMLBody(mailId: Long, localBodyUri: String, mailBodyState: Int, hasImages: Boolean) {
        mailDatabase.get().mailDao().updateMailHTMLBodyState(mailId, localBodyUri, mailBodyState, hasImages)
        // Notifies only this mail's URI, so observers of that single mail can refresh once the
        // body state changes.
        context.contentResolver.notifyChange(getSingleMailUri(authority, mailId), null)
    }

    fun updateMailBodyState(mailId: Long, mailBodyState: Int) {
        mailDatabase.get().mailDao().updateMailBodyState(mailId, mailBodyState)
        context.contentResolver.notifyChange(getSingleMailUri(authority, mailId), null)
    }

    /**
     * The default set holds both true and false, which counts starred mail regardless of unread
     * state.
     */
    fun getFavouriteMailsCount(accountUid: String, isUnread: Set<Boolean> = setOf(true, false)) =
        mailDatabase.get().mailDao().getFavouriteMailsCount(accountUid, isUnread)

    suspend fun updateAttachmentFlag(mailId: Long, hasAttachments: Boolean) =
        mailDatabase.get().mailDao().updateMailAttachmentFlag(mailId, hasAttachments)

    fun deleteAllSwipedInboxAdsForAccount(accountId: Long): Boolean {
        // Passes "1" and MessageType.EMAIL.text as fixed query arguments; true when at least one
        // row was deleted.
        return mailDatabase.get().mailDao().deleteAllSwipedInboxAdsForAccount(accountId, "1", MessageType.EMAIL.text) > 0
    }

    fun areInboxAdsHidden(accountUuid: String): Boolean {
        return mailDatabase.get().mailDao()
            .areInboxAdsHidden(accountUuid) > 0
    }

    fun removeOldInboxAdsForFolder(
        existingInboxAds: MutableList<InboxAdData>,
        folderId: Long,
        inboxAdsByFolder: List<MailEntity>
    ) {
        // Collected as a set so each membership check is a hash lookup.
        val remoteUidServers = existingInboxAds.map { inboxAdData -> inboxAdData.uuid }.toSet()
        // A local ad whose uid is not among the server ads and that sits in this folder is marked
        // for deletion. Otherwise, its matching InboxAdData, if any, is removed from
        // existingInboxAds. The caller's list is therefore mutated: for server ads [A,B] and local
        // ads A and C in this folder, C is deleted and the list is left holding [B].
        val redundantMailIds = inboxAdsByFolder.mapNotNull { inboxAd ->
            when {
                // A local ad missing from the server list but stored in another folder falls to
                // the else branch; no entry matches it, so nothing changes.
                inboxAd.remoteMailUid !in remoteUidServers && inboxAd.folderId == folderId -> inboxAd.id
                else -> {
                    val inboxAdData = existingInboxAds.firstOrNull { inboxAdData ->
                        inboxAdData.uuid == inboxAd.remoteMailUid
                    }
                    inboxAdData?.let { existingInboxAds.remove(it) }
                    null
                }
            }
        }
        // Uses the Collection<Long> overload; an empty list makes no DAO call.
        deleteMails(redundantMailIds)
    }

    fun getMailsByFolderIdAndAccountUid(folderId: Long, accountUid: String): List<MailEntity> {
        return mailDatabase.get().mailDao().getMails(folderId, accountUid)
    }

    /**
     * uuid may be null and is forwarded to the DAO unchanged for every chunk.
     */
    fun getMailsByIds(uuid: String?, mailsForVirtualFolder: List<Long>): List<MailEntity> {
        val mails = mutableListOf<MailEntity>()
        mailsForVirtualFolder.chunked(950) { sublist ->
            mails.addAll(mailDatabase.get().mailDao().getMailsByIds(
                uuid,
                sublist
            ))
        }
        return mails
    }
}
