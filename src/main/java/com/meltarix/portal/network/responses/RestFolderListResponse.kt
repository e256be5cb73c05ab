package com.meltarix.portal.network.responses

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/** The account's folders as the mail REST API returns them. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RestFolderListResponse(val folder: List<RestFolder> = emptyList()) {
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class RestFolder(
        val uri: String = "",
        val name: String = "",
        val folderType: Int = 0,
        val unreadCount: Int = 0,
        val totalCount: Int = 0,
    )
}
