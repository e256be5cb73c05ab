package com.meltarix.portal.mail.maillist.data

import com.meltarix.portal.android.database.room.entities.MailListEntity

/**
 * One row of the mail list.
 */
interface MailListItem

/**
 * A mail row; isSelected shows the badge's checked side, a trustedImageUrl the sender's trusted image.
 */
data class MailListMailItem(val mail: MailListEntity, val isSelected: Boolean, val trustedImageUrl: String? = null) : MailListItem
