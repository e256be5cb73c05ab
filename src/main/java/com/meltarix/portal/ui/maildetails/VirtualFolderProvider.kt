/*
 * Looks up the account's virtual folder for a smart inbox folder type and returns
 * Folder.InvalidFolder instead of null when the repository has none.
 */
package com.meltarix.portal.ui.maildetails

import com.meltarix.portal.android.mail.mailsync.repo.VirtualFolderRepository
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.model.Folder
import dagger.Reusable

@Reusable
class VirtualFolderProvider(
    private val virtualFolderRepository: VirtualFolderRepository,
) {
    fun getVirtualFolderByFolderType(
        accountId: Long,
        folderType: Int,
    ): Folder {
        // Throws IllegalArgumentException before any repository call when FolderTypes does not
        // count folderType as a smart inbox type.
        require(FolderTypes.isSmartInboxFolderType(folderType))
        val virtualFolder = virtualFolderRepository
            .getVirtualFolderId(accountId, folderType)
            ?.let { virtualFolderId ->
                Folder.withFolderId(virtualFolderId, true)
            }
        return virtualFolder ?: Folder.InvalidFolder
    }
}
