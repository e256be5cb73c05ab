package com.meltarix.portal.ui.maillist.oneinbox

import com.meltarix.portal.mail.maillist.data.MailListItem

/**
 * A category folder row of the One Inbox, with the senders of its unread and read mails. Hidden
 * (isVisible false) while the categories header is collapsed.
 */
data class MailListFolderItem(
    val folderId: Long,
    val folderType: Int,
    val folderName: String,
    val newMailsSenders: List<String>,
    val readMailsSenders: List<String>,
    val isVisible: Boolean,
) : MailListItem
