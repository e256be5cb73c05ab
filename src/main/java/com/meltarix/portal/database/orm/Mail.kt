/*
 * Holds plain app-side mail models, along with converters from the Room entity and from the
 * notification view. Both converters pass fields by position.
 */
package com.meltarix.portal.database.orm

import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.database.room.entities.NotificationMailView

/** A stored mail as the app uses it. */
data class Mail(
    val id: Long,
    val remoteMailUid: String,
    val folderId: Long,
    val accountUid: String,
    val subject: String,
    val from: String,
    val internalDate: Long,
    val isUnread: Boolean,
    val isStarred: Boolean,
    val hasAttachment: Boolean,
    val bodyDownloaded: Int,
    val mailType: String,
)

/**
 * internalDate takes the entity's receivedDate and remoteMailUid its remoteUid; the arguments are
 * positional, so reordering the constructor would silently swap same-typed fields such as subject
 * and from.
 */
fun MailEntity.toMail() = Mail(
    id, remoteUid, folderId, accountUid, subject, from, receivedDate, isUnread, isStarred, hasAttachment, bodyDownloaded, mailType,
)

data class MailIdStarred(val id: Long, val isStarred: Boolean)

/** A new mail to announce. */
data class NotificationMail(
    val mailId: Long,
    val accountId: Long,
    val folderId: Long,
    val subject: String,
    val sender: String,
    val internalDate: Long,
) {
    companion object {
        /**
         * Copies the view field for field; for example, view.id becomes mailId.
         */
        fun fromNotificationMail(view: NotificationMailView) =
            NotificationMail(view.id, view.accountId, view.folderId, view.subject, view.sender, view.internalDate)
    }
}
