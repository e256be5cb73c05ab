/*
 * Turns a stored attachment into a mail-list attachment item.
 */
package com.meltarix.portal.database.providers.clients

import android.content.Context
import android.text.format.Formatter
import com.meltarix.portal.android.database.room.entities.AttachmentEntity
import com.meltarix.portal.mail.maillist.ui.MailListAttachmentView

object MailListAttachmentConverter {
    /**
     * A null name becomes an empty string, and the byte size becomes a short, locale-formatted
     * size string.
     */
    fun createFromAttachmentEntity(context: Context, entity: AttachmentEntity) =
        MailListAttachmentView.DataItem(entity.id, entity.name.orEmpty(), Formatter.formatShortFileSize(context, entity.size))
}
