/*
 * Property delegate for the selected folder that reacts only when the folder's identity changes.
 */
package com.meltarix.portal.mail.maillist.view

import com.meltarix.portal.mail.maillist.data.FolderRepresentation
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class SelectedFolderObservable(
    initialValue: FolderRepresentation?,
    private val viewModel: MailListFragmentViewModel,
) : ObservableProperty<FolderRepresentation?>(initialValue) {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: FolderRepresentation?,
        newValue: FolderRepresentation?,
    ) {
        // Only id and isVirtual are compared, so reassigning an equal pair does nothing, while the
        // same id with a flipped flag counts as a change.
        if (newValue?.id != oldValue?.id || newValue?.isVirtual != oldValue?.isVirtual) {
            // postValue allows the assignment from any thread.
            viewModel._selectedFolderChangedLiveData.postValue(newValue)
            viewModel.maybeShowSpotlightOnFolderChange(newValue, oldValue)
            viewModel.updateCategoriesHeader()
        }
    }
}
