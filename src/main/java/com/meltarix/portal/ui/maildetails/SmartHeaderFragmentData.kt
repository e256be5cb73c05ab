package com.meltarix.portal.ui.maildetails

import com.meltarix.portal.model.Folder
import com.meltarix.portal.smartinbox.SmartHeaderType

/** An opened mail as the smart inbox header sees it. */
data class MailViewItem(
    val accountId: Long,
    val folder: Folder,
    val mailId: Long,
    val mailUid: String,
    val from: String?,
    val newsletterUnsubscribeUri: String?,
    val smartHeaderType: SmartHeaderType,
)

/** What SmartInboxViewFragmentFactory builds a header from; smartActionsResponse is the JSON text. */
data class SmartHeaderFragmentData(
    val mailViewItem: MailViewItem,
    val isOnBoardingRequired: Boolean,
    val smartActionsResponse: String?,
    val isMailFragmentVisible: Boolean,
)
