package com.meltarix.portal.android.mail.mailsync.response

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/** Metadata of one mail as the mail REST API returns it: its folder, a trusted sender's image and its attachments. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RestMessageHeaderResponse(
    val mailURI: String = "",
    val subject: String? = null,
    val from: String? = null,
    val internalDate: Long = 0,
    val seen: Boolean = false,
    val folderURI: String? = null,
    val trustedImageUrl: String? = null,
    val attachments: List<RestAttachment> = emptyList(),
)

/** An attachment of a mail as the mail REST API lists it; [uri] names it in its download path. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RestAttachment(val uri: String = "", val name: String = "", val contentType: String = "", val size: Long = 0)
