package com.meltarix.portal.navigationDrawer.ui

import androidx.compose.runtime.Composable

/**
 * Object holds one shared lambda instance, created once and reused.
 */
object `ComposableSingletons$NavigationDrawerHeaderKt` {
    // Header content shown in the preview
    internal val lambda_1: @Composable () -> Unit = {
        NavigationDrawerHeader(false, null)
    }
}
