/*
 * Room DAO for virtual_mail_xref, which links a mail's local id (virtualMailId) to a virtual
 * folder and also stores accountUuid and a mailType. Links are written in bulk with
 * replace-on-conflict and removed by mail id or by mail uid. Other queries join back to mails to
 * count a folder's mails, find its oldest date, list its ids or stream its visible rows with the
 * usual boolean filters.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.meltarix.portal.android.database.room.entities.MailIdEntity
import com.meltarix.portal.android.database.room.entities.MailListEntity
import com.meltarix.portal.android.database.room.entities.MailVirtualFolderXRefEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import kotlinx.coroutines.flow.Flow

/**
 * Contains a method to read out all mail ids associated with a virtual folder.
 */
@Dao
abstract class MailVirtualFolderXRefDao : BaseDao<MailVirtualFolderXRefEntity>() {
    /**
     * A list entry that collides with an existing key replaces the stored link.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertOrUpdateList(obj: List<MailVirtualFolderXRefEntity>)

    @Query("DELETE FROM virtual_mail_xref WHERE virtualMailId IN (:mailIds)")
    abstract fun deleteByMailIds(mailIds: Set<Long>)

    /**
     * Resolves the uids to local ids through mails in any account, then removes their links.
     */
    @Query("DELETE FROM virtual_mail_xref WHERE virtualMailId IN (SELECT id FROM mails WHERE mailUid IN (:mailUids))")
    abstract fun deleteByMailUids(mailUids: List<String>)

    @Query("SELECT virtualMailId FROM virtual_mail_xref WHERE virtualFolderId = :virtualFolderId")
    abstract fun getMailsIdForVirtualFolder(virtualFolderId: Long?): List<Long>

    /**
     * The INNER JOIN has no ON clause, and the WHERE clause does the matching. The result is every
     * virtual folder linked to this mail.
     */
    @Query("SELECT virtual_folders.* FROM virtual_folders INNER JOIN virtual_mail_xref WHERE virtual_folders.id = virtualFolderId AND virtualMailId = :mailId")
    abstract fun getVirtualFolderForMail(mailId: Long): List<VirtualFolderEntity>

    /**
     * Returns which of the given uids are already linked to the virtual folder, each once.
     */
    @Query("SELECT DISTINCT mails.mailUid FROM mails JOIN virtual_mail_xref ON (virtual_mail_xref.virtualMailId = mails.id) WHERE virtual_mail_xref.virtualFolderId = :virtualFolderId AND mails.mailUid IN (:messageUids)")
    abstract fun getExistingMailIdsFor(virtualFolderId: Long, messageUids: List<String>): List<String>

    @Query("SELECT * FROM virtual_mail_xref WHERE accountUuid = :accountUuid")
    abstract fun getXrefsForAccount(accountUuid: String): List<MailVirtualFolderXRefEntity>

    @Query("SELECT * FROM virtual_mail_xref WHERE virtualMailId = :mailId")
    abstract fun getXrefsForMail(mailId: Long): List<MailVirtualFolderXRefEntity>

    @Query(
            "SELECT COUNT(DISTINCT mailUid) FROM mails WHERE id IN (SELECT virtualMailId FROM virtual_mail_xref "
                    + "WHERE virtualFolderId = :virtualFolderId)"
    )
    /**
     * Counts distinct uids of the linked mails, so two linked rows that share a uid count once.
     */
    abstract fun getNumberOfSyncedMails(virtualFolderId: Long): Int?

    @Query(
        "SELECT MIN(mails.internalDate) FROM mails WHERE id IN (SELECT virtualMailId FROM virtual_mail_xref "
                    + "WHERE virtualFolderId = :virtualFolderId) AND mails.isHidden IN (:isHidden)"
    )
    /**
     * MIN returns null when no linked mail matches. The default setOf(0) counts only visible
     * mails; setOf(0, 1) also includes hidden ones.
     */
    abstract fun getSyncPointDateMillis(virtualFolderId: Long, isHidden: Set<Int> = setOf(0)): Long?


    @Query(
            "SELECT id FROM mails WHERE id IN (SELECT virtualMailId FROM virtual_mail_xref WHERE virtualFolderId = :virtualFolderId) AND mailType = 'email' LIMIT 3000"
    )
    /**
     * Only linked mails of type 'email' are returned, capped at 3000 ids.
     */
    abstract fun getSyncedMailIds(virtualFolderId: Long): List<MailIdEntity>

    /**
     * The join also requires the link's accountUuid to equal the mail's account and the link type
     * to be 'MAIL'. The result has one row per conversation, the 50 newest by sentDate.
     */
    @Query(
            "SELECT * FROM virtual_mail_xref JOIN mails ON (virtual_mail_xref.virtualFolderId = :virtualFolderId AND "
                    + "virtual_mail_xref.virtualMailId = mails.id AND virtual_mail_xref.accountUuid = mails.accountUidForMail) "
                    + "WHERE isNew IN (:isUnread) AND hasNonInlineAttachments IN (:hasAttachments) AND "
                    + "isStarred IN (:isStarred) AND virtual_mail_xref.mailType = 'MAIL' GROUP BY conversationId "
                    + "ORDER BY sentDate DESC LIMIT 50"
    )
    abstract fun getVisibleMailsForVirtualFolder(
            virtualFolderId: Long,
            isUnread: List<Boolean>,
            hasAttachments: List<Boolean>,
            isStarred: List<Boolean>
    ): Flow<List<MailListEntity>>
}
