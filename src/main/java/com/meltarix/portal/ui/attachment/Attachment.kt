/*
 * Maps a database attachment row to the Attachment the mail view uses, adding the given account id
 * and copying the other fields one to one.
 */
package com.meltarix.portal.ui.attachment

import com.meltarix.portal.android.database.room.entities.AttachmentEntity

/** A mail attachment as the mail view shows it. */
data class Attachment(
    val id: Long,
    val mailId: Long,
    val accountId: Long,
    val name: String?,
    val contentType: String,
    val size: Long,
    val uri: String,
    val localPathUri: String?,
    val status: Int,
    val contentId: String?,
    val isInline: Boolean,
)

object AttachmentConverter {
    fun fromAttachmentEntity(entity: AttachmentEntity, accountId: Long) = with(entity) {
        // isInline is the opposite of isVisibleInList, so an attachment hidden from the list
        // counts as inline.
        Attachment(id, mailId, accountId, name, contentType, size, uri, localPathUri, status, contentId, !isVisibleInList)
    }
}
