package com.meltarix.portal.util

import com.meltarix.portal.android.mail.types.FolderTypes

/**
 * Smart inbox (category) folders are shown as hashtags, e.g. "#Newsletter".
 */
fun String.addHashtagIfSmartInboxType(folderType: Int): String =
    if (FolderTypes.isSmartInboxFolderType(folderType)) "#$this" else this
