package com.meltarix.portal.navigationDrawer.ui

import androidx.compose.runtime.Composable
import com.meltarix.portal.navigationDrawer.compose.navigationDrawerParamsForPreview

/**
 * One shared lambda; preview params are rebuilt on every run, not cached.
 */
object `ComposableSingletons$NavigationDrawerKt` {
    // Drawer content shown in the preview, built from preview parameters
    internal val lambda_1: @Composable () -> Unit = {
        NavigationDrawerUI(navigationDrawerParamsForPreview())
    }
}
