package com.meltarix.portal.android.mail.types

/** The virtual (smart inbox) folder types and the names their folders are stored under. */
object FolderTypes {
    val FOLDER_TYPE_TO_NAME: Map<Int, String> = mapOf(
        10 to "newsletter",
        12 to "oneinbox",
        14 to "socialmedia",
        17 to "contracts",
    )

    fun isSmartInboxFolderType(folderType: Int) = folderType in FOLDER_TYPE_TO_NAME
}
