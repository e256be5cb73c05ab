/*
 * Holds four fixed tracker sections for the mail list: an opened/closed pair for the smart inbox
 * categories and a selected/deselected pair for One Inbox.
 */
package com.meltarix.portal.tracking

import com.meltarix.portal.android.mail.tracking.TrackerSection

/**
 * Brain pixel sections of the mail list.
 */
object MailListTrackerSections {
    @JvmField
    val SMART_INBOX_CATEGORY_NAVIGATION_OPENED = TrackerSection("mail.list.smartinbox.categories_opened")

    @JvmField
    val SMART_INBOX_CATEGORY_NAVIGATION_CLOSED = TrackerSection("mail.list.smartinbox.categories_closed")

    @JvmField
    val SELECT_ONEINBOX_EVENT = TrackerSection("mail.list.oneinbox.selected")

    @JvmField
    val DESELECT_ONEINBOX_EVENT = TrackerSection("mail.list.oneinbox.deselected")
}
