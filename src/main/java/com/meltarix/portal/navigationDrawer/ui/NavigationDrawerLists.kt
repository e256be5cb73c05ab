/*
 * Two composables draw the drawer's account and folder lists from the view model in
 * NavigationDrawerParams. They read its mutableStateOf values, so Compose redraws them whenever
 * the view model's refresh replaces those values. Clicks go back through the params' callbacks:
 * onAccountSelected gets the account id, and onFolderSelected gets the account id plus a Folder
 * built from the row's id and virtual flag. The folder list draws nothing while no account is
 * selected, and its settings launcher calls model.refresh whenever the activity it started
 * returns.
 */
package com.meltarix.portal.navigationDrawer.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.meltarix.portal.android.looksui.LooksTheme
import com.meltarix.portal.model.Folder
import com.meltarix.portal.navigationDrawer.compose.primaryVarColorRippleClickable
import de.web.mobile.android.mail.R

/** The accounts; a click selects one, the selected one is bold in the brand colour. */
@Composable
fun NavigationDrawerAccountList(params: NavigationDrawerParams) {
    val model = params.viewModel
    // Reading .value subscribes this composable to the state; an empty account list draws no rows.
    model.accounts.value.forEach { account ->
        val selected = account.id == model.selectedAccountId.value
        // When selectedAccountId is null, no account is highlighted.
        Text(
            text = account.email,
            color = if (selected) LooksTheme.colors.primary else Color.Unspecified,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            modifier = Modifier
                .fillMaxWidth()
                .primaryVarColorRippleClickable { params.onAccountSelected(account.id) }
                .padding(horizontal = 16.dp, vertical = 12.dp),
        )
    }
}

/**
 * The selected account's folders and smart folders with their unread counts, under a row of
 * refresh / show all / folder settings buttons; the one the mail list shows is in the brand colour.
 */
@Composable
fun NavigationDrawerFolderList(params: NavigationDrawerParams) {
    val model = params.viewModel
    val context = LocalContext.current
    // The launcher is registered before the early return below, so it stays in the composition
    // even while no account is selected; the activity result itself is ignored, and only a reload
    // runs.
    val folderSettingsLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        model.refresh()
    }
    // With no selected account, neither the button row nor any folder row is drawn.
    val accountId = model.selectedAccountId.value ?: return
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        // The action gets the model, the params and the account id fixed at this composition; a
        // later account change recomposes and builds a new one.
        TextButton(onClick = RefreshFoldersAction(model, params, accountId)) {
            Text(stringResource(R.string.nav_drawer_refresh_folders))
        }
        TextButton(onClick = ToggleShowAllFoldersAction(model)) {
            // The label follows showAllFolders, which decides the DAO query loadFolders runs on
            // the next refresh.
            Text(stringResource(if (model.showAllFolders.value) R.string.nav_drawer_show_less_folders else R.string.nav_drawer_show_all_folders))
        }
        // If this action starts an activity through folderSettingsLauncher, the drawer reloads
        // when that activity returns.
        TextButton(onClick = OpenFolderSettingsAction(folderSettingsLauncher, context, accountId)) {
            Text(stringResource(R.string.nav_drawer_folder_settings))
        }
    }
    model.folders.value.forEach { folder ->
        val select = { params.onFolderSelected(accountId, Folder(folder.id, folder.isVirtual)) }
        // Both branches wrap the same select lambda; isVirtual only picks the wrapper type.
        val onClick = if (folder.isVirtual) VirtualFolderItemClickAction(select) else NormalFolderItemClickAction(select)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .primaryVarColorRippleClickable(onClick)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // The Folder is built the same way as in select, so a row is marked when
            // selectedFolder equals what a click on it would pass.
            val selected = model.selectedFolder.value == Folder(folder.id, folder.isVirtual)
            Text(
                text = folder.name,
                color = if (selected) LooksTheme.colors.primary else Color.Unspecified,
                fontWeight = if (folder.unreadCount > 0) FontWeight.Bold else FontWeight.Normal,
            )
            // A badge appears only for a count above zero; for example, 3 unread gives a bold name
            // and "3", while 0 gives a normal name and no badge.
            if (folder.unreadCount > 0) {
                Text(text = folder.unreadCount.toString(), color = LooksTheme.colors.primary)
            }
        }
    }
}
