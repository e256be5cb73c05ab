package com.meltarix.portal.tracking

import com.meltarix.portal.android.mail.tracking.TrackerSection

/**
 * Brain pixel sections of the mail app's drawer and modules.
 */
object MailTrackerSections {
    @JvmField
    val FOLDER_REFRESH = TrackerSection("mail.drawer.folder_refresh")

    @JvmField
    val NAVIGATION_DRAWER_UP_SELLING_VIEW = TrackerSection("mail.drawer.upselling_view")

    @JvmField
    val NEWS_ATTENTION_MESSAGE_DISPLAYED = TrackerSection("news.attention_message.displayed")
}
