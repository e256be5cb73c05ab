package com.meltarix.portal.navigationDrawer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.meltarix.portal.android.looksui.LooksTheme
import de.web.mobile.android.mail.R

/**
 * The drawer's top: the app name on the brand colour and, when a newer version is offered, a hint
 * that says so (stronger once the offer is stale).
 */
@Composable
fun NavigationDrawerHeader(isUpdateAvailable: Boolean, isUpdateStale: Boolean?) {
    val colors = LooksTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.primary)
            .padding(16.dp),
    ) {
        Text(text = stringResource(R.string.app_name), color = colors.onPrimary, style = LooksTheme.typography.h6)
        if (isUpdateAvailable) {
            Text(
                text = stringResource(if (isUpdateStale == true) R.string.nav_drawer_update_stale else R.string.nav_drawer_update_available),
                color = if (isUpdateStale == true) colors.error else colors.onPrimary,
                style = LooksTheme.typography.body2,
            )
        }
    }
}
