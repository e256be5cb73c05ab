package com.meltarix.portal.navigationDrawer.ui

import androidx.compose.runtime.Composable

/**
 * Object holds one shared lambda instance, created once and reused.
 */
object NavigationDrawerHeaderPreviewContent {
    // Header content shown in the preview
    internal val content: @Composable () -> Unit = {
        NavigationDrawerHeader(false, null)
    }
}
