/*
 * Supplies a composition-local brand that defaults to GMX, plus a fixed GMX brand for previews.
 */
package com.meltarix.portal.android.looksui

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

val LocalLooksBrand: ProvidableCompositionLocal<LooksBrand> = staticCompositionLocalOf { LooksBrand.GMX }

val preview_brand = LooksBrand.GMX
