package com.meltarix.portal.android.mail.mailsync.response

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/** A page of mail headers as the mail REST API returns it. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RestMessagesHeadersListResponse(
    val mail: List<RestMessageHeaderResponse> = emptyList(),
    val totalCount: Int = 0,
)
