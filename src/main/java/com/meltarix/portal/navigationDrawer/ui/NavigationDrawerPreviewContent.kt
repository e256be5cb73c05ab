package com.meltarix.portal.navigationDrawer.ui

import androidx.compose.runtime.Composable
import com.meltarix.portal.navigationDrawer.compose.navigationDrawerParamsForPreview

/**
 * One shared lambda; preview params are rebuilt on every run, not cached.
 */
object NavigationDrawerPreviewContent {
    // Drawer content shown in the preview, built from preview parameters
    internal val content: @Composable () -> Unit = {
        NavigationDrawerUI(navigationDrawerParamsForPreview())
    }
}
