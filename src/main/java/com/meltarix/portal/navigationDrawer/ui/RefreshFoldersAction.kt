/*
 * Starts a remote folder refresh on the view model, then records a folder-refresh event for the
 * selected account.
 */
package com.meltarix.portal.navigationDrawer.ui

import com.meltarix.portal.tracking.MailTrackerSections

class RefreshFoldersAction(
    private val model:NavigationDrawerViewModel,
    private val params: NavigationDrawerParams,
    private val  selectedAccountId: Long) : () -> Unit {

    override fun invoke() {
        model.remoteRefreshFolders()
        // The tracker helper is read through value on each invocation, so the current helper is
        // used.
        params.trackerHelper.value.callTracker(
            selectedAccountId,
            MailTrackerSections.FOLDER_REFRESH
        )
    }
}
