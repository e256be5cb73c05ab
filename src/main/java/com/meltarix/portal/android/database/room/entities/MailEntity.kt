package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.meltarix.portal.model.MessageType

/**
 * One stored mail (or inbox ad) row of the table `mails`. A remote uid is stored once per account
 * (unique index), which MailDao.insertOrUpdate relies on.
 */
@Entity(tableName = "mails", indices = [Index(value = ["mailUid", "accountUidForMail"], unique = true), Index("folderId")])
data class MailEntity(
    @PrimaryKey(autoGenerate = true) var id: Long,
    @ColumnInfo(name = "mailUid") val remoteUid: String,
    val folderId: Long,
    @ColumnInfo(name = "accountUidForMail") val accountUid: String,
    val accountId: Long,
    val subject: String,
    val sender: String,
    val from: String,
    val replyTo: String?,
    val to: String,
    val cc: String?,
    val bcc: String?,
    val sentDate: Long,
    @ColumnInfo(name = "internalDate") val receivedDate: Long,
    @ColumnInfo(name = "mailFlags") val flagMask: Int,
    val isAnswered: Boolean,
    @ColumnInfo(name = "localHTMLBodyUri") val bodyPath: String,
    @ColumnInfo(name = "preview") val messagePreview1: String,
    val messagePreview2: String,
    @ColumnInfo(name = "hasNonInlineAttachments") val hasAttachment: Boolean,
    val isRead: Boolean,
    @ColumnInfo(name = "isNew") val isUnread: Boolean,
    val isForwarded: Boolean,
    val isDraft: Boolean,
    val isStarred: Boolean,
    val importanceFlag: Int,
    val isSynced: Boolean,
    val isCorrectlyParsed: Boolean,
    /** The hidden flag: 0 shown, 1 hidden (the callers pass their isHidden value here). */
    @ColumnInfo(name = "isHidden") val isVisible: Int,
    val scheduledSendingDate: Long?,
    val sendingError: String?,
    val isScheduledSendingAutoCancelled: Boolean,
    val saaSolution: String?,
    val textBody: String?,
    val hasImages: Boolean,
    val bodyDownloaded: Int,
    val internalFolderId: Long,
    val sunsetSender: String,
    val folderType: Int?,
    val isIrreversibleDeleted: Boolean,
    val isScheduledSending: Boolean,
    val isVisibleForPush: Boolean,
    val mailType: String,
    val isArchived: Boolean,
    val calendarInvitation: String?,
    val previewStatus: Int = 0,
    /** A mail without a known conversation is its own conversation (uids repeat across accounts). */
    val conversationId: String = "$accountUid/$remoteUid",
) {
    val remoteMailUid: String get() = remoteUid
}

/** A new mail row of the account's folder with empty contents, unread, for its writer to fill in with [MailEntity.copy]. */
fun emptyMailEntity(accountId: Long, accountUid: String, folderId: Long, remoteUid: String) = MailEntity(
    id = 0, remoteUid = remoteUid, folderId = folderId, accountUid = accountUid, accountId = accountId, subject = "",
    sender = "", from = "", replyTo = null, to = "", cc = null, bcc = null, sentDate = 0, receivedDate = 0, flagMask = 0,
    isAnswered = false, bodyPath = "", messagePreview1 = "", messagePreview2 = "", hasAttachment = false, isRead = false,
    isUnread = true, isForwarded = false, isDraft = false, isStarred = false, importanceFlag = 0, isSynced = false,
    isCorrectlyParsed = true, isVisible = 0, scheduledSendingDate = null, sendingError = null,
    isScheduledSendingAutoCancelled = false, saaSolution = null, textBody = null, hasImages = false, bodyDownloaded = 0,
    internalFolderId = folderId, sunsetSender = "", folderType = null, isIrreversibleDeleted = false,
    isScheduledSending = false, isVisibleForPush = false, mailType = MessageType.EMAIL.text, isArchived = false,
    calendarInvitation = null,
)

/** A `mails` row as the mail list reads it. */
data class MailListEntity(
    val id: Long,
    val internalDate: Long,
    val mailType: String,
    val sender: String? = null,
    val subject: String? = null,
    val isNew: Boolean = false,
    val mailUid: String = "",
)

data class MailIdEntity(val id: Long)

data class MailStarredEntity(val id: Long, val isStarred: Boolean)
