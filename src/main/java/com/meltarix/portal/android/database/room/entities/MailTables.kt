/*
 * Declares the smaller Room tables around mails and a read-only view of notifiable mails. The
 * tables are conversation and label cross-references, shopping filter labels, an account's
 * starring setting and the images of a mail's trusted dialog. The composite primary keys let each
 * (message, label) and (mail, image URL) pair appear only once. The cross-reference keyed by
 * mailId gives each mail at most one conversation.
 */
package com.meltarix.portal.android.database.room.entities

import androidx.room.DatabaseView
import androidx.room.Entity
import androidx.room.PrimaryKey

/** The conversation of a mail and why it is hidden there (null: shown). */
@Entity(tableName = "conversation_mail_xref")
data class ConversationMailXRefEntity(
    @PrimaryKey val mailId: Long,
    val conversationId: String,
    val hiddenReason: String?,
    val sentDate: Long,
)

@Entity(tableName = "message_labels_xref", primaryKeys = ["messageUid", "labelUid"])
data class MessageLabelXRefEntity(val messageUid: Long, val labelUid: String, val folders_uid: Long)

@Entity(tableName = "shopping_filters")
data class ShoppingFilterEntity(@PrimaryKey val labelUid: String)

@Entity(tableName = "accounts")
data class AccountEntity(@PrimaryKey val id: Long, val uid: String, val markAsStarredEnabled: Boolean)

@Entity(tableName = "trusted_dialogs_images", primaryKeys = ["mailId", "imageUrl"])
data class TrustedDialogImageEntity(val mailId: Long, val imageUrl: String)

/** Unread mails of sync-enabled folders that may be announced by a notification. */
@DatabaseView(
    "SELECT mails.id, mails.accountId, mails.folderId, mails.subject, mails.sender, mails.internalDate FROM mails " +
        "JOIN folders ON folders._id = mails.folderId WHERE folders.synchronisation_enabled = 1 " +
        "AND mails.isNew = 1 AND mails.isVisibleForPush = 1",
)
/**
 * The fields must match the view's column names. A mail leaves the view once it is read, hidden
 * from push, or its folder stops syncing.
 */
data class NotificationMailView(
    val id: Long,
    val accountId: Long,
    val folderId: Long,
    val subject: String,
    val sender: String,
    val internalDate: Long,
)
