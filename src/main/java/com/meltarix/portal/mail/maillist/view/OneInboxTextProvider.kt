package com.meltarix.portal.mail.maillist.view

import java.util.Locale

/**
 * Tracking texts of the One Inbox: "label=" and the header label in lower case, with every run of
 * other characters than letters and digits turned into "_" (no "," or "&" reach the tracker).
 */
class OneInboxTextProvider {
    fun getOneInboxTrackingText(labelText: String): String =
        "label=" + labelText.trim().lowercase(Locale.ROOT).replace(Regex("[^a-z0-9]+"), "_")
}
