package com.meltarix.portal.mail.maillist.data

/**
 * The folder the mail list shows: a mail folder or, with isVirtual, a smart (virtual) folder.
 */
data class FolderRepresentation(
    val id: Long,
    val accountId: Long,
    val isVirtual: Boolean,
)
