package com.meltarix.portal.android.mail.types

/** The virtual (smart inbox) folder types and the names their folders are stored under. */
object FolderTypes {
    /** The One Inbox: the inbox's mails of no category, beside the category folders. */
    const val ONE_INBOX_FOLDER_TYPE = 12

    val FOLDER_TYPE_TO_NAME: Map<Int, String> = mapOf(
        10 to "newsletter",
        12 to "oneinbox",
        14 to "socialmedia",
        17 to "contracts",
    )

    fun isSmartInboxFolderType(folderType: Int) = folderType in FOLDER_TYPE_TO_NAME
}
