/*
 * Downloads the inbox ads and mirrors them as ad rows in the mail database. downloadInboxAds
 * fetches the ads of the folder's kind, replaces stale rows and inserts new ones. withInboxAds
 * merges the shown ad rows into a folder's mail flow at the positions stored with each ad.
 * adFolderType decides in both which folder kinds get ads at all.
 */
package com.meltarix.portal.repository

import android.content.Context
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.ads.inboxad.InboxAdDownloader
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.dao.InboxAdDao
import com.meltarix.portal.android.database.room.entities.MailListEntity
import com.meltarix.portal.android.database.room.entities.emptyMailEntity
import com.meltarix.portal.database.repositories.MailRepository
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.ads.CriteoImageLoader
import com.meltarix.portal.mail.maillist.ads.CriteoWrapper
import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MessageType
import dagger.Lazy
import java.io.IOException
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import okhttp3.OkHttpClient
import timber.log.Timber

/**
 * The inbox ads shown in the mail list: downloads those of the shown folder and keeps them as the
 * folder's `emailAd` rows in the mail database, shown at their positions in the list.
 */
@Singleton
class InboxAdsRepository @Inject constructor(
    private val context: Context,
    private val preferences: Preferences,
    private val inboxAdDownloader: Provider<InboxAdDownloader>,
    private val criteoWrapper: Provider<CriteoWrapper>,
    private val okHttpClient: OkHttpClient,
    private val inboxAdRoomDatabase: Lazy<InboxAdRoomDatabase>,
    private val mailDatabase: Lazy<MailDatabase>,
    private val mailRepository: Lazy<MailRepository>,
) {
    /**
     * Built once, on the first download, and set on the Criteo wrapper before each download.
     */
    private val criteoImageLoader by lazy { CriteoImageLoader(okHttpClient) }

    fun inboxAdDao(): InboxAdDao = inboxAdRoomDatabase.get().inboxAdDao()

    /**
     * Downloads the ads of the account's inbox, or of its spam or trash when [withSpamAndTrash], and
     * stores them as the folder's rows; blocks, so call it off the main thread.
     */
    @Synchronized
    fun downloadInboxAds(accountId: Long, folder: Folder, withSpamAndTrash: Boolean) {
        // An unknown account id ends the call without any download.
        val account = preferences.getAccount(accountId) ?: return
        // Virtual folders, other folder types, and spam or trash without the flag end the call
        // here.
        val folderType = adFolderType(account.uuid, folder, withSpamAndTrash) ?: return
        criteoWrapper.get().setImageLoader(criteoImageLoader)
        try {
            // The inbox sends no placement; spam sends "app_and/spam" and trash "app_and/trash".
            inboxAdDownloader.get().downloadInboxAds(account, if (folderType == INBOX) null else "app_and/$folderType")
        } catch (e: IOException) {
            // A failed download is only logged, and the rows are still reconciled with the ads
            // stored earlier.
            Timber.w(e, "Inbox ads of %s not downloaded", folderType)
        }
        // Fallback ads get no rows.
        val ads = inboxAdDao().getAllInboxAdByAccountUuid(account.uuid, folderType).filterNot { it.fallback }.toMutableList()
        val repository = mailRepository.get()
        val rows = repository.getMailsByFolderIdAndAccountUid(folder.folderId, account.uuid).filter { it.mailType == AD }
        // leaves in ads those that have no row yet
        repository.removeOldInboxAdsForFolder(ads, folder.folderId, rows)
        // Both dates of the new rows are set to one timestamp per download.
        val now = System.currentTimeMillis()
        // Each row takes the ad's uuid as its mail uid, which withInboxAds later matches against
        // the stored positions.
        repository.insertList(ads.map { ad ->
            emptyMailEntity(account.id, account.uuid, folder.folderId, ad.uuid).copy(
                sender = context.getString(R.string.inbox_ad_sender), sentDate = now, receivedDate = now,
                isRead = ad.read, isUnread = !ad.read, mailType = AD,
            )
        })
    }

    /** The folder's mails with its not swiped ads at their positions. */
    fun withInboxAds(accountId: Long, folder: Folder, mails: Flow<List<MailListEntity>>): Flow<List<MailListEntity>> {
        // Without a known account or a folder with ads, the mails pass through unchanged.
        val uuid = preferences.getAccount(accountId)?.uuid ?: return mails
        // Passes true, so spam and trash get ads here whenever their rows exist.
        val folderType = adFolderType(uuid, folder, true) ?: return mails
        val positions = inboxAdDao().getAllInboxAdFlow(uuid, folderType)
        val adRows = mailDatabase.get().mailDao().getShownInboxAdsFlow(folder.folderId)
        // Emits again whenever the mails, the ad rows or the ad positions change.
        return combine(mails, adRows, positions) { mailRows, ads, adData ->
            val index = adData.associate { it.uuid to it.indexInMailList }
            // Ad rows without position data are dropped. Insertion in ascending order makes each
            // index a position in the final list; with mails [m0,m1,m2] and ads a at 1 and b at
            // 10, a gives [m0,a,m1,m2], and b is clamped to 4 and appended.
            ads.filter { it.mailUid in index }.sortedBy { index[it.mailUid] }
                .fold(mailRows.filter { it.mailType != AD }.toMutableList()) { list, ad ->
                    list.apply { add(index.getValue(ad.mailUid).coerceAtMost(size), ad) }
                }
        }
    }

    /** A swiped ad is hidden; the next download deletes it. */
    fun hideInboxAd(mailId: Long) = mailRepository.get().setMessagesHidden(setOf(mailId), 1)

    private fun adFolderType(accountUuid: String, folder: Folder, withSpamAndTrash: Boolean): String? {
        if (folder.isVirtual) return null
        // The stored folder type of this account's folder selects the ad placement.
        return when (mailDatabase.get().folderDao().getFolderType(accountUuid, folder.folderId)) {
            FOLDER_TYPE_INBOX -> INBOX
            FOLDER_TYPE_SPAM -> "spam".takeIf { withSpamAndTrash }
            FOLDER_TYPE_TRASH -> "trash".takeIf { withSpamAndTrash }
            else -> null
        }
    }

    private companion object {
        /**
         * The mail type string that marks ad rows, telling them apart from mails in both download
         * and merge.
         */
        val AD = MessageType.EMAIL_AD.text
        const val INBOX = "inbox"
        const val FOLDER_TYPE_INBOX = 0
        const val FOLDER_TYPE_SPAM = 3
        const val FOLDER_TYPE_TRASH = 4
    }
}
