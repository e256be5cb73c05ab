/*
 * Room DAO for the mails table, built on BaseDao<MailEntity>, whose insert and update are used by
 * insertOrUpdate. A mail is found either by its local id or by its remote mailUid together with an
 * account uid or a folder. Account scoping is done with subqueries that map account_id to folder
 * _id values. The list queries take unread, attachment and starred filters as lists of booleans:
 * listOf(true, false) keeps every row, listOf(true) keeps only matching rows, and an empty list
 * keeps none. The Flow and Flowable methods run again and emit a new result when the tables they
 * read change.
 */
package com.meltarix.portal.android.database.room.dao

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.sqlite.db.SupportSQLiteQuery
import com.meltarix.portal.android.database.room.entities.ConversationMailXRefEntity
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.database.room.entities.MailIdEntity
import com.meltarix.portal.android.database.room.entities.MailListEntity
import com.meltarix.portal.android.database.room.entities.MailStarredEntity
import com.meltarix.portal.android.database.room.entities.NotificationMailView
import com.meltarix.portal.model.MessageType
import io.reactivex.Flowable
import kotlinx.coroutines.flow.Flow
import timber.log.Timber

/**
 * The DataAccessObject for database access to Email details: update database, read from database,
 * delete an email from database.
 */

@Dao
@Suppress("TooManyFunctions")
abstract class MailDao : BaseDao<MailEntity>() {

    /**
     * The return type is not nullable, so a caller expects a row for this uid and account pair.
     */
    @Query("SELECT * FROM mails WHERE mailUid = :uid AND accountUidForMail = :accountUid")
    abstract fun getByUid(uid: String, accountUid: String): MailEntity

    /**
     * Matches on uid alone, so rows with these uids are removed from every account and folder.
     */
    @Query("DELETE FROM mails WHERE mailUid IN (:remoteMailUids)")
    abstract fun deleteByUids(remoteMailUids: Collection<String>)

    /**
     * Returns null when no row has this id; getByIdFlow and getByIdFlowable run the same query as
     * observable streams.
     */
    @Query("SELECT * FROM mails WHERE id = :id")
    abstract suspend fun getById(id: Long): MailEntity?

    @Query("SELECT * FROM mails WHERE id = :id")
    abstract fun getByIdFlowable(id: Long): Flowable<MailEntity>

    /**
     * Room runs this again and emits the row each time the mails table changes.
     */
    @Query("SELECT * FROM mails WHERE id = :id")
    abstract fun getByIdFlow(id: Long): Flow<MailEntity>

    /**
     * Returns the subset of the given uids that already exist in the folder, each once. Example:
     * for ["a", "b", "c"] and a folder holding a and c, it returns ["a", "c"].
     */
    @Query("SELECT DISTINCT mailUid FROM mails WHERE folderId = :folderId AND mailUid IN (:mailUris)")
    abstract fun getSpecificDistinctRemoteMailUids(folderId: Long, mailUris: List<String>): List<String>

    /**
     * The isNew column holds the unread flag. Counting DISTINCT mailUid means a uid stored in
     * several rows is counted once.
     */
    @Query("SELECT COUNT(DISTINCT mailUid) FROM mails WHERE isNew = 1 AND mailUid IN (:remoteUids)")
    abstract fun getUnreadCount(remoteUids: List<String>): Int

    /**
     * Counts starred mails whose unread flag is in unreadStates and that are not linked as 'MAIL' in
     * virtual_mail_xref for this account. Only folders of accounts with markAsStarredEnabled = 1
     * count, so the result is 0 when that setting is off.
     */
    @Query("SELECT COUNT(accountUidForMail) FROM mails WHERE isStarred = 1 AND isNew IN (:unreadStates) AND id NOT IN (SELECT virtualMailId FROM virtual_mail_xref WHERE accountUuid = :accountUid AND mailType = 'MAIL') AND folderId IN (SELECT _id FROM folders WHERE account_id IN (SELECT id FROM accounts WHERE uid = :accountUid AND markAsStarredEnabled = 1))")
    abstract fun getFavouriteMailsCount(accountUid: String, unreadStates: Set<Boolean>): Int

    /**
     * Sets both flags in one statement, so the two columns never hold values from different calls.
     */
    @Query("UPDATE mails SET isSynced = :isSynced, isVisibleForPush = :isVisible WHERE id = :mailId")
    abstract fun updateMailSyncedState(mailId: Long, isSynced: Boolean, isVisible: Boolean)

    /**
     * Writes the text body, the preview and its status together for one mail id.
     */
    @Query("UPDATE mails SET textBody = :textBody, preview = :preview, previewStatus = :previewStatus WHERE id = :mailId")
    abstract fun updateMailPreview(
        mailId: Long,
        textBody: String,
        preview: String,
        previewStatus: Int
    )

    /**
     * Records where the downloaded HTML body is stored, together with its download state and
     * whether it has images.
     */
    @Query("UPDATE mails SET bodyDownloaded = :bodyDownloaded, localHTMLBodyUri = :localBodyUri, hasImages = :hasImages WHERE id = :mailId")
    abstract fun updateMailHTMLBodyState(
        mailId: Long,
        localBodyUri: String,
        bodyDownloaded: Int,
        hasImages: Boolean
    )

    /**
     * Changes only the download state and leaves localHTMLBodyUri and hasImages as they are.
     */
    @Query("UPDATE mails SET bodyDownloaded = :bodyDownloaded WHERE id = :mailId")
    abstract fun updateMailBodyState(mailId: Long, bodyDownloaded: Int)

    /**
     * This overload selects mails by remote uid within one account. The one below selects them by
     * local id.
     */
    @Query("UPDATE mails SET isStarred = :isStarred WHERE mailUid IN (:remoteMailUids) AND accountUidForMail = :accountUuid")
    abstract fun updateMailStarredState(accountUuid: String, remoteMailUids: Collection<String>, isStarred: Boolean)

    @Query("UPDATE mails SET isStarred = :isStarred WHERE id in (:mailIds)")
    abstract fun updateMailStarredState(mailIds: List<Long>, isStarred: Boolean)

    /**
     * isUnread is written to the isNew column.
     */
    @Query("UPDATE mails SET isNew = :isUnread WHERE id in (:mailIds)")
    abstract fun updateMailUnreadState(mailIds: List<Long>, isUnread: Boolean)

    /**
     * isHidden is stored as an Int, unlike the Boolean flags above.
     */
    @Query("UPDATE mails SET isHidden = :isHidden WHERE id in (:mailIds)")
    abstract fun updateMailsHiddenState(mailIds: Array<Long>, isHidden: Int)

    @Query("UPDATE mails SET isAnswered = :state WHERE id = :mailId")
    abstract fun updateMailAnsweredState(mailId: Long, state: Boolean)

    @Query("UPDATE mails SET isForwarded = :state WHERE id = :mailId")
    abstract fun updateMailForwardedState(mailId: Long, state: Boolean)

    /**
     * Moving a mail only changes its folderId. Every row of the account with one of these uids is
     * moved.
     */
    @Query("UPDATE mails SET folderId = :folderId WHERE accountUidForMail = :accountUuid AND mailUid IN (:remoteMailUids)")
    abstract fun moveMails(accountUuid: String, remoteMailUids: Collection<String>, folderId: Long)

    /**
     * In SQLite, LIMIT -1 means no limit, so this returns every mail of the folder after the
     * newest offset rows. Example: a folder with 120 mails and offset 100 returns the 20 oldest by
     * internalDate, each with its starred flag.
     */
    @Query("SELECT id, isStarred FROM mails WHERE accountUidForMail = :accountUuid AND folderId = :folderId ORDER BY internalDate DESC LIMIT -1 OFFSET :offset")
    abstract fun getRedundantMailIdsAndStarred(accountUuid: String, folderId: Long, offset: Int): List<MailStarredEntity>

    /**
     * getMail is overloaded by key: local id, folder plus remote uid, or account plus remote uid.
     * Each returns null when nothing matches.
     */
    @Query("SELECT * FROM mails WHERE id = :mailId")
    abstract fun getMail(mailId: Long): MailEntity?

    @Query("SELECT * FROM mails WHERE mailUid = :remoteMailUid AND folderId = :folderId")
    abstract fun getMail(folderId: Long, remoteMailUid: String): MailEntity?

    @Query("SELECT * FROM mails WHERE mailUid = :remoteMailUid AND accountUidForMail = :accountUid")
    abstract fun getMail(accountUid: String, remoteMailUid: String): MailEntity?

    @Query("SELECT COUNT(id) FROM mails WHERE isSynced = 1 AND folderId = :folderId AND accountUidForMail = :accountUuid")
    abstract fun getNumberOfSyncedMails(accountUuid: String, folderId: Long): Int

    /**
     * Counts only rows with isSynced = 1 for this folder and account.
     */
    @Query("SELECT COUNT(id) FROM mails WHERE isSynced = 1 AND folderId = :folderId AND accountUidForMail = :accountUuid")
    abstract fun getSyncedMailsCount(accountUuid: String, folderId: Long): Int

    /**
     * Gives the ids of the same rows that getSyncedMailsCount counts.
     */
    @Query("SELECT id FROM mails WHERE isSynced = 1 AND folderId = :folderId AND accountUidForMail = :accountUuid")
    abstract fun getSyncedMailIds(accountUuid: String, folderId: Long): List<MailIdEntity>

    /**
     * Returns the oldest internalDate among synced mails that are not hidden, or null when there
     * are none. The variant below includes hidden mails.
     */
    @Query(
        "SELECT internalDate FROM mails WHERE isSynced = 1 AND isHidden = 0 AND folderId = :folderId AND accountUidForMail = :accountUuid ORDER BY internalDate ASC LIMIT 1"
    )
    abstract fun getSyncPointDateMillis(accountUuid: String, folderId: Long): Long?

    @Query("SELECT internalDate FROM mails WHERE isSynced = 1 AND folderId = :folderId AND accountUidForMail = :accountUid ORDER BY internalDate ASC LIMIT 1")
    abstract fun getSyncPointDateMillisIncludingHiddenMails(accountUid: String, folderId: Long): Long?

    @Query("SELECT * FROM mails WHERE folderId = :folderId AND mailType = 'emailAd'")
    abstract suspend fun hasInboxAdsInFolder(folderId: Long?): List<MailEntity>

    /**
     * The folder subquery keeps only a folder that belongs to accountId. A folderId from another
     * account returns an empty list.
     */
    @Query("SELECT * FROM mails WHERE folderId = :folderId AND folderId IN (SELECT _id FROM folders WHERE account_id = :accountId) AND mailType = 'emailAd' AND isHidden = 1 AND isDraft = 0")
    abstract fun getInboxAdsByFolderId(accountId: Long, folderId: Long): List<MailEntity>

    /**
     * Counts the account's mails whose isHidden equals hiddenValue and whose type is not mailType.
     * With the defaults, these are the hidden mails of any type other than MessageType.EMAIL's
     * text.
     */
    @Query("SELECT COUNT(*) FROM mails WHERE accountUidForMail = :accountUuid AND isHidden = :hiddenValue AND mailType != :mailType")
    abstract fun areInboxAdsHidden(
        accountUuid: String,
        hiddenValue: String = "1",
        mailType: String = MessageType.EMAIL.text
    ): Int

    /**
     * Returns the number of rows deleted, limited to folders of this account.
     */
    @Query("DELETE FROM mails WHERE folderId IN (SELECT _id FROM folders WHERE account_id = :accountId) AND isHidden = :hiddenValue AND mailType != :mailType")
    abstract fun deleteAllSwipedInboxAdsForAccount(accountId: Long, hiddenValue: String, mailType: String): Int

    /**
     * A suspend function, so it must be called from a coroutine.
     */
    @Query("UPDATE mails SET hasNonInlineAttachments = :hasAttachments WHERE id = :mailId")
    abstract suspend fun updateMailAttachmentFlag(mailId: Long, hasAttachments: Boolean)

    /**
     * Deletes mails of type 'emailAd' in every account and folder.
     */
    @Query("DELETE FROM mails WHERE mailType = 'emailAd'")
    abstract fun deleteAllInboxAds()

    /**
     * Sets the unread flag only when the row with this uid has type 'emailAd'. A regular mail with
     * the same uid is not changed.
     */
    @Query("UPDATE mails set isNew = :isUnread WHERE mailUid = :inboxAdUid AND mailType = 'emailAd'")
    abstract fun updateInboxAdReadState(inboxAdUid: String, isUnread: Boolean)

    /** The ads of the folder that were not swiped away. */
    @Query("SELECT * FROM mails WHERE folderId = :folderId AND mailType = 'emailAd' AND isHidden = 0")
    abstract fun getShownInboxAdsFlow(folderId: Long): Flow<List<MailListEntity>>

    /**
     * Removes every mail row of the folder, whatever its account or type.
     */
    @Query("DELETE FROM mails WHERE folderId = :folderId")
    abstract fun deleteAllMailsInFolder(folderId: Long)

    /**
     * The folder is the account's folder of type 6. Results are newest id first.
     */
    @Query("SELECT mailUid FROM mails WHERE accountUidForMail = :accountUuid AND mailType = 'email' AND folderId = (SELECT _id FROM folders WHERE folder_type = 6 AND accountUid = :accountUuid) ORDER BY id DESC")
    abstract fun getAllRemoteMailUuids(accountUuid: String): List<String>

    /**
     * Unlike the overload above, this one is not limited to one folder. Results come newest id
     * first.
     */
    @Query("SELECT mailUid FROM mails WHERE accountUidForMail = :accountUuid AND mailType = :mailType ORDER BY id DESC")
    abstract fun getAllRemoteMailUuids(accountUuid: String, mailType: String): List<String>

    /**
     * The LEFT JOIN exposes folder_type as folderType. The folder_type IN filter still drops mails
     * that have no folder. GROUP BY conversationId returns one row per conversation, and the
     * result is capped at 101 rows ordered by internalDate. The defaults keep only
     * MessageType.EMAIL mails in folders of type 0 or 6.
     */
    @Query("SELECT mails.*, folders.folder_type AS folderType FROM mails LEFT JOIN folders ON folders._id = mails.folderId WHERE mails.isNew IN (:isUnread) AND mails.hasNonInlineAttachments IN (:hasNonInlineAttachments) AND mails.isStarred IN (:isStarred) AND (mails.mailType IN (:mailTypes) AND folders.folder_type IN (:folderTypes)) GROUP BY mails.conversationId ORDER BY mails.internalDate DESC LIMIT 101")
    abstract fun getMailsForUnifiedInbox(
        isUnread: List<Boolean>,
        hasNonInlineAttachments: List<Boolean>,
        isStarred: List<Boolean>,
        mailTypes: List<String> = listOf(MessageType.EMAIL.text),
        folderTypes: List<Int> = listOf(0, 6)
    ): List<MailListEntity>

    /**
     * The inner JOIN keeps only mails that have a conversation link, and only links whose
     * hiddenReason is null. Rows are grouped by the link's conversationId and capped at 101,
     * newest first. The default filters keep all unread, attachment and starred states and both
     * the email and ad types.
     */
    @Query("SELECT mails.* FROM mails JOIN conversation_mail_xref ON conversation_mail_xref.mailId = mails.id WHERE mails.folderId = :folderId AND mails.folderId IN (SELECT _id FROM folders WHERE account_id = :accountId) AND mails.isNew IN (:isUnread) AND mails.hasNonInlineAttachments IN (:hasNonInlineAttachments) AND mails.isStarred IN (:isStarred) AND mails.mailType IN (:mailTypes) AND conversation_mail_xref.hiddenReason is null GROUP BY conversation_mail_xref.conversationId ORDER BY mails.internalDate DESC LIMIT 101")
    abstract fun getMailsForFolder(
        accountId: Long,
        folderId: Long,
        isUnread: List<Boolean> = listOf(true, false),
        hasNonInlineAttachments: List<Boolean> = listOf(true, false),
        isStarred: List<Boolean> = listOf(true, false),
        mailTypes: List<String> = listOf(MessageType.EMAIL.text, MessageType.EMAIL_AD.text)
    ): List<MailListEntity>

    /**
     * Used by deleteMailsForAccountAndGetDeletedIds to collect ids before the rows are deleted.
     */
    @Query("SELECT id FROM mails WHERE accountUidForMail = :accountUuid")
    abstract fun getMailIdsByAccountUuid(accountUuid: String): List<Long>

    /**
     * Only mails with internalDate strictly later than lastChecked are returned, as read through
     * NotificationMailView.
     */
    @Query("SELECT * FROM NotificationMailView WHERE accountId = :accountId AND internalDate > :lastChecked")
    abstract fun getNewMailsInSyncedFolder(accountId: Long, lastChecked: Long): List<NotificationMailView>

    /**
     * Returns the local ids of the mails removed for the account, for example so their linked rows
     * can be cleared.
     */
    fun deleteMailsForAccountAndGetDeletedIds(accountUuid: String): List<Long> {
        // The ids are read first because they can no longer be looked up once the delete has run.
        val deletedIdsList = getMailIdsByAccountUuid(accountUuid)
        deleteMailsByAccountUuid(accountUuid)
        return deletedIdsList
    }

    /**
     * Returns the number of rows deleted.
     */
    @Query("DELETE FROM mails WHERE accountUidForMail = :accountUuid")
    abstract fun deleteMailsByAccountUuid(accountUuid: String): Int

    @Query("DELETE FROM mails WHERE id IN (:mailIds)")
    abstract fun deleteByIds(mailIds: Collection<Long>)

    @Transaction
    open suspend fun insertOrUpdate(obj: MailEntity): Long {
        // An insert result of -1 means no row was added, which this method treats as the mail
        // already existing.
        val insertResult = insert(obj)
        if (insertResult != -1L) {
            Timber.d("inserted mail, id=$insertResult")
            return insertResult
        }
        // the mail already exists, so the stored row is updated instead
        obj.id = getByUid(obj.remoteMailUid, obj.accountUid).id
        update(obj)
        Timber.d("insert error mail, was updated id: " + obj.id)
        // Returns the id of the existing row in this branch, or the newly inserted row id in the
        // branch above.
        return obj.id
    }

    /**
     * REPLACE overwrites an existing link that has the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertConversationLink(link: ConversationMailXRefEntity)

    /**
     * Returns messageUids linked to a label in shopping_filters, limited to mails in the account's
     * folder of type 6. It skips rows whose folders_uid appears in virtual_folders, with at most
     * 500 results.
     */
    @Query(
        "SELECT messageUid FROM message_labels_xref WHERE " +
                "labelUid in (SELECT labelUid FROM shopping_filters) " +
                "AND messageUid in (SELECT mailUid FROM mails WHERE folderId IN (SELECT _id FROM folders WHERE folder_type = 6 AND accountUid = :accountUid)) " +
                "AND folders_uid NOT IN (SELECT id FROM virtual_folders) LIMIT 500"
    )
    abstract fun getShoppingMailUpdates(accountUid: String): Flow<List<Long>>

    /**
     * Reads the folder across all accounts. The overload below also filters by account.
     */
    @Query("SELECT * FROM mails WHERE folderId = :folderId")
    abstract fun getMails(folderId: Long): List<MailListEntity>

    @Query("SELECT * FROM mails WHERE folderId = :folderId AND accountUidForMail = :accountUuid")
    abstract fun getMails(folderId: Long, accountUuid: String): List<MailEntity>

    @Transaction
    @Query("SELECT mailUid FROM mails WHERE folderId IN (SELECT _id FROM folders WHERE account_id = :accountId) AND folderId = :folderId")
    abstract fun getMailUids(folderId: Long, accountId: Long): List<String>

    /**
     * Each id yields its uid. Ids without a row are simply missing from the result.
     */
    @Query("SELECT mailUid FROM mails WHERE id IN (:ids)")
    abstract fun getMailUidsByIds(ids: List<Long>): List<String>

    /**
     * This overload scopes by numeric account id through folders. The one at the accountUid
     * overload scopes by the mail's own account uid.
     */
    @Query("SELECT * FROM mails WHERE mailUid IN (:remoteMailUids) AND folderId IN (SELECT _id FROM folders WHERE account_id = :accountId)")
    abstract fun getMailsByRemoteUids(accountId: Long, remoteMailUids: List<String>): List<MailListEntity>

    /**
     * When accountUuid is null, the equality never holds, so the result is empty.
     */
    @Query("SELECT * FROM mails WHERE accountUidForMail = :accountUuid AND id IN (:mailsForVirtualFolder)")
    abstract fun getMailsByIds(accountUuid: String?, mailsForVirtualFolder: List<Long>): List<MailEntity>

    /**
     * BETWEEN includes both oldestDate and newestDate.
     */
    @Query("SELECT * FROM mails WHERE folderId IN (SELECT _id FROM folders WHERE account_id = :accountId) AND internalDate BETWEEN :oldestDate AND :newestDate")
    abstract fun getShoppingMailsInTimeInterval(accountId: Long, oldestDate: Long, newestDate: Long): List<MailEntity>

    @Query("SELECT * FROM mails WHERE mailUid IN (:remoteMailUids) AND accountUidForMail = :accountUid")
    abstract fun getMailsByRemoteUids(accountUid: String, remoteMailUids: List<String>): List<MailEntity>

    /**
     * Emits every mail row and emits again after any change to the mails table.
     */
    @Query("SELECT * FROM mails")
    abstract fun getMailsFlow(): Flow<List<MailListEntity>>

    /**
     * IS NOT keeps links whose hiddenReason is null and drops only the
     * 'TrashOrSpamOrHiddenByPerson' value. Mails without a link are dropped by the inner JOIN. The
     * result has one row per conversation, at most 101, newest first.
     */
    @Query("SELECT mails.* FROM mails JOIN conversation_mail_xref ON conversation_mail_xref.mailId = mails.id WHERE mails.folderId = :folderId AND conversation_mail_xref.hiddenReason IS NOT 'TrashOrSpamOrHiddenByPerson' AND mails.isNew IN (:isUnread) AND mails.hasNonInlineAttachments IN (:hasAttachments) AND mails.isStarred IN (:isStarred) GROUP BY mails.conversationId ORDER BY mails.internalDate DESC LIMIT 101")
    abstract fun getVisibleMailsByFolderIdFlow(
        folderId: Long,
        isUnread: List<Boolean>,
        hasAttachments: List<Boolean>,
        isStarred: List<Boolean>
    ): Flow<List<MailListEntity>>

    /**
     * No grouping or limit is applied here. It returns every mail of the folder, newest first.
     */
    @Query("SELECT * FROM mails WHERE folderId = :folderId ORDER BY internalDate DESC")
    abstract fun getMailsByFolderIdFlow(folderId: Long): Flow<List<MailListEntity>>

    @Query("SELECT * FROM mails WHERE folderId IN (SELECT _id FROM folders WHERE account_id = :accountId) ORDER BY internalDate DESC")
    abstract fun getMailsByAccountIdFlow(accountId: Long): Flow<List<MailListEntity>>

    /**
     * The filters sit in the JOIN condition, which for an inner join acts like WHERE. Only mails
     * in the account's folder named 'favorites', and owned by the same account uid, are returned,
     * grouped per conversation with at most 101 rows.
     */
    @Query(
        """
      SELECT mails.* FROM folders JOIN mails ON ( mails.folderId = folders._id AND mails.isNew IN (:isUnread) AND 
          mails.hasNonInlineAttachments IN (:hasAttachments) AND mails.isStarred IN (:isStarred) AND 
          mails.accountUidForMail = folders.accountUid)
       WHERE folder_name = 'favorites' AND folders.account_id = :accountId GROUP BY conversationId
      ORDER BY internalDate DESC LIMIT 101
    """)
    abstract fun getFavoritesFolderMailFlow(
        accountId: Long,
        isUnread: List<Boolean>,
        hasAttachments: List<Boolean>,
        isStarred: List<Boolean>
    ): Flow<List<MailListEntity>>


    /**
     * There is no mailType filter here, unlike getMailsForUnifiedInbox. Mails of any type in
     * folders of type 0 or 6 are grouped per conversation, at most 101, newest first.
     */
    @Query(
        """
      SELECT * FROM mails LEFT JOIN folders ON folders._id = mails.folderId WHERE 
      isNew IN (:isUnread) AND hasNonInlineAttachments IN (:hasAttachments) AND isStarred IN (:isStarred) 
      AND folders.folder_type IN (0, 6) GROUP BY conversationId
      ORDER BY internalDate DESC LIMIT 101
    """)
    abstract fun getUnifiedInboxMailFlow(
        isUnread: List<Boolean>,
        hasAttachments: List<Boolean>,
        isStarred: List<Boolean>
    ): Flow<List<MailListEntity>>

    /**
     * Selects only mails whose bodyDownloaded is one of the listed states, out of the given uids
     * in the account's folders.
     */
    @Query("SELECT * FROM mails WHERE mailUid IN (:mailUuids) AND folderId IN (SELECT _id FROM folders WHERE account_id = :accountId) AND bodyDownloaded IN (1, 3, 11, 21)")
    abstract fun getAllMessagesWithPreviewToDownload(accountId: Long, mailUuids: List<String>): List<MailEntity>

    /**
     * Takes mails linked to the virtual folder that belong to the account, are of type 'email' and
     * are in one of the listed bodyDownloaded states. Links with hiddenReason 'TrashOrSpam' are
     * skipped and null hiddenReason is kept. Returns the 150 newest.
     */
    @Query("SELECT mails.* FROM mails JOIN conversation_mail_xref ON conversation_mail_xref.mailId = mails.id WHERE mails.id IN (SELECT virtualMailId FROM virtual_mail_xref WHERE virtualFolderId = :virtualFolderId) "
            + "AND mails.folderId IN (SELECT _id FROM folders WHERE account_id = :accountId) "
            + "AND conversation_mail_xref.hiddenReason IS NOT 'TrashOrSpam' AND mails.bodyDownloaded IN (1, 3, 11, 21) "
            + "AND mails.mailType = 'email' ORDER BY mails.internalDate DESC LIMIT 150")
    abstract fun getAllMessagesWithPreviewToDownloadForVirtualFolder(accountId: Long, virtualFolderId: Long): List<MailEntity>


    /**
     * Uses the same rules as the virtual-folder variant above, but applied to one real folder of
     * the account.
     */
    @Query("SELECT mails.* FROM mails JOIN conversation_mail_xref ON conversation_mail_xref.mailId = mails.id WHERE conversation_mail_xref.hiddenReason IS NOT 'TrashOrSpam' AND mails.folderId = :folderId AND mails.folderId IN (SELECT _id FROM folders WHERE account_id = :accountId) AND mails.bodyDownloaded IN (1, 3, 11, 21) AND mails.mailType = 'email' ORDER BY mails.internalDate DESC LIMIT 150")
    abstract fun getAllMessagesWithPreviewToDownload(accountId: Long, folderId: Long): List<MailEntity>

    /**
     * The caller builds the full SQL. observedEntities tells Room that the query reads the mails
     * table.
     */
    @RawQuery(observedEntities = [MailEntity::class])
    abstract fun getMailCursor(sqLiteQuery: SupportSQLiteQuery): Cursor

    @Query("SELECT * FROM mails WHERE mailUid = :remoteMailUid AND accountUidForMail = :accountUuid")
    abstract fun getMailByRemoteId(accountUuid: String, remoteMailUid: String): MailEntity?
}
