package com.meltarix.portal.mail.maillist.ui

import com.meltarix.portal.mail.maillist.data.MailListItem

interface MailListItemActions {
    fun itemClicked(item: MailListItem, position: Int)
}
