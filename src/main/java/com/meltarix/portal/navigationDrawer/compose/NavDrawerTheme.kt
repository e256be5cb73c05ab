package com.meltarix.portal.navigationDrawer.compose

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import com.meltarix.portal.android.looksui.LocalLooksBrand
import com.meltarix.portal.android.looksui.LooksBrand
import com.meltarix.portal.android.looksui.LooksTheme

/** Colour of the drawer's section icons; unspecified (icons keep their own colour) outside the theme. */
val LocalNavDrawerSectionColor = staticCompositionLocalOf { Color.Unspecified }

/**
 * The drawer's theme: the brand's colours as the Material theme, the brand, and its primary colour
 * for section icons. Inline, so callers' content lambdas are inlined rather than kept as
 * compiler-made singletons.
 */
@Composable
inline fun ExtendedNavDrawerTheme(crossinline content: @Composable () -> Unit) {
    val colors = LooksTheme.colors
    val brand = LooksBrand.getBrand()
    MaterialTheme(colors = colors) {
        CompositionLocalProvider(LocalLooksBrand provides brand, LocalNavDrawerSectionColor provides colors.primary) {
            content()
        }
    }
}

@Composable
fun isEueBrandLightMode(): Boolean = LooksBrand.getBrand() == LooksBrand.EUE && LooksTheme.colors.isLight
