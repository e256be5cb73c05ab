package com.meltarix.portal.model

/** The kind of a `mails` row, stored as text in its mailType column. */
enum class MessageType(val text: String) {
    EMAIL("email"),
    EMAIL_AD("emailAd");

    companion object {
        fun isEmail(mailType: String) = mailType == EMAIL.text
    }
}
