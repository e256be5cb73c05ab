package com.meltarix.portal.android.mail.mailsync.response

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/** Metadata of one mail as the mail REST API returns it. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RestMessageHeaderResponse(
    val mailURI: String = "",
    val subject: String? = null,
    val from: String? = null,
    val internalDate: Long = 0,
    val seen: Boolean = false,
)
