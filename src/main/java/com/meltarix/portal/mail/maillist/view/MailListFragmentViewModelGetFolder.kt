package com.meltarix.portal.mail.maillist.view

import com.meltarix.portal.mail.maillist.data.FolderRepresentation
import com.meltarix.portal.model.Folder

/**
 * Resolves the folder for the given [FolderRepresentation].
 *
 * A non-virtual representation, or a virtual one while the smart folder feature is activated, maps directly
 * to its folder.
 *
 * If the smart folder feature is deactivated, the selected folder cannot be a virtual one. In this case, we go
 * back to the default folder and store it as the selected folder.
 */
internal suspend fun MailListFragmentViewModel.getFolderForRepresentation(representation: FolderRepresentation): Folder {
    // isVirtual is false here, so a regular folder with the representation's id is built.
    return if (representation.isVirtual.not()) {
        Folder.withFolderId(folderId = representation.id, isVirtual = representation.isVirtual)
    } else if (isSmartFolderFeatureActivatedForAccount()) {
        // Here isVirtual is always true, so the folder built keeps its virtual flag while the
        // feature is active.
        Folder.withFolderId(folderId = representation.id, isVirtual = representation.isVirtual)
    } else {
        /*Default folder is selected if:
      1. Smart folder feature is switched off
      2. Representation is a virtual folder
   */
        mailListModuleAdapter.getDefaultFolder(accountId).also(::setFolder)
    }
}
