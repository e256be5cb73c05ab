package com.meltarix.portal.navigationDrawer.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerParams

/** Drawer params for a preview, from the activity the preview runs in. */
@Composable
fun navigationDrawerParamsForPreview(): NavigationDrawerParams {
    val activity = LocalContext.current.findFragmentActivity()
    return remember(activity) { NavigationDrawerParams(activity) }
}
