/*
 * Passes the account's current One Inbox choice, along with the earlier one, to the result
 * handler.
 */
package com.meltarix.portal.mail.maillist.view

internal suspend fun MailListFragmentViewModel.synchronizeMailSettingsResult(oneInboxWasChosenBefore: Boolean) {
    val isCurrentFolderOneInbox = mailListModuleAdapter.isOneInboxChosen(accountId)
    handleSyncMailSettingsResult(isCurrentFolderOneInbox, oneInboxWasChosenBefore)
}
