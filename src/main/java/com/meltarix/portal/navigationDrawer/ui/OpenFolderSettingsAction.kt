/*
 * Builds an intent for FolderManagementActivity that carries the selected account id, and starts
 * it through the given result launcher each time the action is invoked.
 */
package com.meltarix.portal.navigationDrawer.ui

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import com.meltarix.portal.ui.foldermanagement.FolderManagementActivity

class OpenFolderSettingsAction(
    private val folderSettingsLauncher : ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val context:Context,
    private val selectedAccountId: Long) : () -> Unit {
    override fun invoke() {
        val settingsIntent = Intent(context,
            FolderManagementActivity::class.java)
        // The extra key is a literal string, so the receiving activity must read this exact key to
        // get the account id.
        settingsIntent.putExtra("FolderManagementActivity.accountId", selectedAccountId)
        folderSettingsLauncher.launch(settingsIntent)
    }
}
