package com.meltarix.portal.mail.maillist.view

/**
 * What the categories header shows: only in the One Inbox, with the new mails of its categories.
 */
data class CategoriesHeaderState(val isVisible: Boolean, val newMailsCount: Int, val isExpanded: Boolean)
