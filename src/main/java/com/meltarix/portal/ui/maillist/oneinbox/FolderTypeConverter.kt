package com.meltarix.portal.ui.maillist.oneinbox

import androidx.annotation.DrawableRes
import com.meltarix.portal.mail.maillist.R

object FolderTypeConverter {
    @DrawableRes
    fun getIconResForFolderType(folderType: Int): Int = when (folderType) {
        10 -> R.drawable.ic_folder_newsletter
        14 -> R.drawable.ic_folder_social_media
        17 -> R.drawable.ic_folder_contracts
        else -> R.drawable.ic_folder_category
    }
}
