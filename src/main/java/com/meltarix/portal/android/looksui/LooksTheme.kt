package com.meltarix.portal.android.looksui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.Colors
import androidx.compose.material.ContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.material.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse

/**
 * The brand look: the colours of the app's brand (from its package name) in the system's light or
 * dark mode, and the current typography.
 */
object LooksTheme {
    val colors: Colors
        @Composable get() = MaterialColorsBuilder.buildFor(LooksBrand.getBrand(), isSystemInDarkTheme())

    val typography: Typography
        @Composable get() = MaterialTheme.typography
}

object LooksContentAlpha {
    val disabled: Float
        @Composable get() = ContentAlpha.disabled
}

/** The brand's content colour on [backgroundColor]; the current content colour for other backgrounds. */
@Composable
fun looksContentColorFor(backgroundColor: Color): Color =
    LooksTheme.colors.contentColorFor(backgroundColor).takeOrElse { MaterialTheme.colors.onSurface }
