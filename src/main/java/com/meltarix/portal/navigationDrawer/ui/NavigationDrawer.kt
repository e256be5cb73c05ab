/*
 * Builds the navigation drawer screen in Compose. It stacks a header, a scrollable list of
 * accounts, folders and footer, an optional premium panel pinned to the bottom, and an optional
 * lock layout beneath a divider. The public entry point draws this UI and attaches a lifecycle
 * observer to the current lifecycle owner while the drawer stays in composition. Flags and update
 * indicators are read from the view model's state values on each recomposition.
 */
package com.meltarix.portal.navigationDrawer.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.meltarix.portal.android.looksui.LooksContentAlpha
import com.meltarix.portal.android.looksui.LooksTheme
import com.meltarix.portal.android.looksui.looksContentColorFor
import com.meltarix.portal.navigationDrawer.compose.ExtendedNavDrawerTheme
import com.meltarix.portal.navigationDrawer.compose.isEueBrandLightMode

@Composable
internal fun NavigationDrawerUI(params: NavigationDrawerParams) {
    val scrollState = rememberScrollState()
    // Holds 70.dp until the first layout pass, then tracks the drawer width.
    val rippleRadius = remember { mutableStateOf(70.dp) }
    val density = LocalDensity.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .onGloballyPositioned {
                // The measured pixel width divided by 1.95 is converted to dp. For example, 390 px
                // at density 2 gives 200 px, which is 100.dp, or just over half the width. The
                // result goes to DrawerLockLayout.
                rippleRadius.value = with(density) {
                    (it.size.width / 1.95f).toDp()
                }
            },
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        NavigationDrawerHeader(
            isUpdateAvailable = params.viewModel.inAppUpdateIndicator.value.isUpdateAvailable,
            isUpdateStale = params.viewModel.inAppUpdateIndicator.value.staleness,
        )
        Box(
            modifier = Modifier
                .fillMaxSize()
                .weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            val showUpSelling = params.viewModel.shouldShowUpSelling.value

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .align(Alignment.TopStart)
                    .padding(bottom = if (showUpSelling) 110.dp else 0.dp)
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                NavigationDrawerAccountList(params = params)
                NavDrawerDivider()
                NavigationDrawerFolderList(params = params)
                NavDrawerDivider()
                NavigationDrawerFooter()
            }

            if (showUpSelling) {
                PremiumLayout(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomStart),
                    navigationDrawerParams = params
                )
            }
        }
        // This sits outside the weighted Box, so the lock section stays fixed at the bottom and
        // never scrolls.
        if (params.viewModel.drawerLockLayoutIsVisible.value) {
            NavDrawerDivider()
            DrawerLockLayout(params, rippleRadius.value)
        }
    }
}

@Composable
fun NavigationDrawer(
    navigationDrawerParams: NavigationDrawerParams,
) {
    NavigationDrawerUI(navigationDrawerParams)

    val lifecycleOwner = LocalLifecycleOwner.current
    // Because the effect is keyed on Unit, the observer is built once when the drawer enters
    // composition. It keeps the params it was built with.
    DisposableEffect(Unit) {
        val observer = NavigationDrawerObserver(navigationDrawerParams)
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose stops the lifecycle from calling it after the drawer
        // leaves composition.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
}

@Composable
fun NavDrawerDivider() {
    Divider(
        modifier = Modifier
            .fillMaxWidth(),
        color = getDividerColor(),
        thickness = 1.dp,
    )
}

@Composable
private fun getDividerColor() = if (isEueBrandLightMode()) {
    looksContentColorFor(LooksTheme.colors.primary)
} else {
    LooksTheme.colors.onSurface.copy(alpha = LooksContentAlpha.disabled)
}

@Composable
@Preview(
    name = "LooksTheme Light Theme",
    showBackground = true,
    backgroundColor = 0xFFFFFFFF
)
/**
 * The two annotations render the preview on a white and on a black background.
 */
@Preview(
    name = "LooksTheme Dark Theme",
    showBackground = true,
    backgroundColor = 0xFF000000
)
@Suppress("TestFunctionName")
private fun NavigationDrawerPreview() {
    ExtendedNavDrawerTheme {
    }
}
