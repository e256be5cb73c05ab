/*
 * Flips the view model's show-all-folders setting each time the action is invoked.
 */
package com.meltarix.portal.navigationDrawer.ui

class ToggleShowAllFoldersAction(private val model: NavigationDrawerViewModel) : () -> Unit {
    override fun invoke() {
        model.toggleShowAllFolders()
    }
}
