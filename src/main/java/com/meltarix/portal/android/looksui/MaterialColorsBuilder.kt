/*
 * Builds a Material Colors set for a brand in light or dark theme. getPalette picks the brand's
 * palette from a fixed table, and buildFor turns it into Colors through the shared default mapping
 * in initColors before overriding some roles for WEBDE and EUE.
 */
package com.meltarix.portal.android.looksui

import androidx.compose.material.Colors
import androidx.compose.runtime.Composable
import com.meltarix.portal.android.looksui.LooksBrand.EUE
import com.meltarix.portal.android.looksui.LooksBrand.GMX
import com.meltarix.portal.android.looksui.LooksBrand.MAILCOM
import com.meltarix.portal.android.looksui.LooksBrand.WEBDE
import com.meltarix.portal.android.looksui.system.DarkPalette
import com.meltarix.portal.android.looksui.system.EueDarkPalette
import com.meltarix.portal.android.looksui.system.EueLightPalette
import com.meltarix.portal.android.looksui.system.GmxDarkPalette
import com.meltarix.portal.android.looksui.system.GmxLightPalette
import com.meltarix.portal.android.looksui.system.LightPalette
import com.meltarix.portal.android.looksui.system.MailcomDarkPalette
import com.meltarix.portal.android.looksui.system.MailcomLightPalette
import com.meltarix.portal.android.looksui.system.Palette
import com.meltarix.portal.android.looksui.system.WebdeDarkPalette
import com.meltarix.portal.android.looksui.system.WebdeLightPalette

object MaterialColorsBuilder {

    /**
     * Each brand maps to a (light, dark) pair, read by getPalette as first for light and second
     * for dark.
     */
    @Suppress("MagicNumber")
    private val palettes: Map<LooksBrand, Pair<LightPalette, DarkPalette>> = mapOf(
        GMX to (GmxLightPalette to GmxDarkPalette),
        WEBDE to (WebdeLightPalette to WebdeDarkPalette),
        EUE to (EueLightPalette to EueDarkPalette),
        MAILCOM to (MailcomLightPalette to MailcomDarkPalette)
    )

    /**
     * The !! throws NullPointerException for a brand missing from palettes; all four enum values
     * are listed there.
     */
    @Composable
    fun getPalette(brand: LooksBrand, isSystemInDarkTheme: Boolean): Palette {
        return palettes[brand]?.let {
            if (isSystemInDarkTheme) it.second else it.first
        }!!
    }

    @Composable
    fun buildFor(brand: LooksBrand, isSystemInDarkTheme: Boolean): Colors {
        val palette = getPalette(brand, isSystemInDarkTheme)
        var colors = palette.initColors()
        @Suppress("MagicNumber")
        when (brand) {
            // GMX and MAILCOM keep the defaults from initColors unchanged.
            GMX, MAILCOM -> {}
            // WEBDE moves primary and primaryVariant to b1 and both secondaries to b2, so the
            // default b2 primary becomes the secondary; in light theme onSecondary also becomes c
            // instead of WH_01.
            WEBDE -> {
                colors = if (isSystemInDarkTheme) {
                    colors.copy(
                        primary = palette.b1,
                        primaryVariant = palette.b1,
                        secondary = palette.b2,
                        secondaryVariant = palette.b2
                    )
                } else {
                    colors.copy(
                        primary = palette.b1,
                        primaryVariant = palette.b1,
                        secondary = palette.b2,
                        secondaryVariant = palette.b2,
                        onSecondary = palette.c
                    )
                }
            }

            // EUE only sets secondaryVariant to a2, with the same result in both themes.
            EUE -> {
                colors = if (isSystemInDarkTheme) {
                    colors.copy(secondaryVariant = palette.a2)
                } else {
                    colors.copy(secondaryVariant = palette.a2)
                }
            }
        }
        return colors
    }

    /**
     * Default mapping for every brand: b2 primary, b1 primaryVariant, a1 for both secondaries, h2
     * error, WH_01 for background, surface and the on-colors of primary, secondary and error, c
     * for content on background and surface, and isLight taken from the palette.
     */
    private fun Palette.initColors(): Colors = Colors(
        primary = b2,
        primaryVariant = b1,
        secondary = a1,
        secondaryVariant = a1,
        background = WH_01,
        surface = WH_01,
        error = h2,
        onPrimary = WH_01,
        onSecondary = WH_01,
        onBackground = c,
        onSurface = c,
        onError = WH_01,
        isLight = isLight
    )
}
