package com.meltarix.portal.mail.maillist.ui

import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.data.MailListMailItem

interface MailListItemActions {
    fun itemClicked(item: MailListItem, position: Int)

    /** The mail row's badge: selects or deselects the mail. */
    fun mailBadgeClicked(item: MailListMailItem)
}
