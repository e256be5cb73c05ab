package com.meltarix.portal.mail.maillist.view

import com.meltarix.portal.android.mail.types.FolderTypes.ONE_INBOX_FOLDER_TYPE
import com.meltarix.portal.model.Folder

/**
 * Switches the mail list between the virtual One Inbox and the plain inbox. It first selects the
 * matching folder in the drawer, then loads the folder, sets it with its account on the view model
 * and always refreshes the categories header.
 */
internal suspend fun applyOneInboxChange(
    model: MailListFragmentViewModel,
    fragment: MailListFragment,
    isOneInboxActivated: Boolean,
) {
    model.selectCorrectFolderInDrawer(fragment.requireParentFragment(), isOneInboxActivated)

    // Folder type looked up: the virtual One Inbox folder when activated, the plain inbox otherwise
    val folderType = if (isOneInboxActivated) {
        ONE_INBOX_FOLDER_TYPE
    } else {
        0
    }
    if (isOneInboxActivated) {
        val oneInbox = model.getVirtualFolder(folderType)
        // With no virtual folder the list keeps its current folder and only the header is
        // refreshed.
        if (oneInbox == null) {
            fragment.updateCategoriesHeader()
            return
        }
        // The second argument is true for the virtual folder and false for the plain inbox below.
        val folder = Folder.withFolderId(oneInbox.id, true)
        fragment.viewModel.setAccountAndFolderAndTrack(oneInbox.accountId, folder)
    } else {
        val inbox = model.getFolder(folderType)
        if (inbox != null) {
            val folder = Folder.withFolderId(inbox.id, false)
            // Only the plain-inbox path also sets the folder on the model. A missing inbox changes
            // nothing but still refreshes the header.
            model.setFolder(folder)
            fragment.viewModel.setAccountAndFolderAndTrack(inbox.accountId, folder)
        }
    }

    fragment.updateCategoriesHeader()
}
