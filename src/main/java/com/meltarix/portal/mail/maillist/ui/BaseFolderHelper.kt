package com.meltarix.portal.mail.maillist.ui

import android.content.Context
import com.meltarix.portal.mail.maillist.R

object BaseFolderHelper {
    /**
     * The shown name of a smart (virtual) folder: its own text for the known category types,
     * else the name it was stored with.
     */
    fun virtualFolderNameFor(context: Context, folderType: Int, folderName: String): String = when (folderType) {
        10 -> context.getString(R.string.folder_name_newsletter)
        12 -> context.getString(R.string.folder_name_one_inbox)
        14 -> context.getString(R.string.folder_name_social_media)
        17 -> context.getString(R.string.folder_name_contracts)
        else -> folderName
    }
}
