/*
 * Defines fixed colour sets for each brand, one light object and one dark object per brand. Each
 * object supplies only its four brand and accent colours as ARGB Long values. The text, error and
 * page colours and the isLight flag come from whichever of the two mode bases the object extends.
 */
package com.meltarix.portal.android.looksui.system

import androidx.compose.ui.graphics.Color

/**
 * A brand's colour set: b1/b2 brand colours, a1/a2 accents, c text, h2 error, WH_01 the page.
 */
@Suppress("PropertyName")
sealed class Palette(
    val b1: Color,
    val b2: Color,
    val a1: Color,
    val a2: Color,
    val c: Color,
    val h2: Color,
    val WH_01: Color,
    val isLight: Boolean,
)

/**
 * Every light set shares the same text, error and page colours and has isLight true. The four Long
 * arguments become b1, b2, a1 and a2 in that order.
 */
sealed class LightPalette(b1: Long, b2: Long, a1: Long, a2: Long) :
    Palette(Color(b1), Color(b2), Color(a1), Color(a2), Color(0xFF1F1F1F), Color(0xFFC62828), Color(0xFFFFFFFF), true)

/**
 * Every dark set shares its own text, error and page colours, with isLight false.
 */
sealed class DarkPalette(b1: Long, b2: Long, a1: Long, a2: Long) :
    Palette(Color(b1), Color(b2), Color(a1), Color(a2), Color(0xFFECECEC), Color(0xFFEF9A9A), Color(0xFF121212), false)

/**
 * Each brand has two objects below: the first extends LightPalette and the second extends
 * DarkPalette.
 */
object GmxLightPalette : LightPalette(0xFF0C2C7C, 0xFF1C449B, 0xFFE35205, 0xFFB23F00)
object GmxDarkPalette : DarkPalette(0xFF5C7FD6, 0xFF8EA8EA, 0xFFFF8A4C, 0xFFFFB08A)
object WebdeLightPalette : LightPalette(0xFFFFD800, 0xFF333333, 0xFF00704A, 0xFF005A3B)
object WebdeDarkPalette : DarkPalette(0xFFFFE14D, 0xFFBDBDBD, 0xFF4FC08D, 0xFF80D4AE)
object EueLightPalette : LightPalette(0xFF003D8F, 0xFF1A5DB8, 0xFF00A3E0, 0xFF0082B3)
object EueDarkPalette : DarkPalette(0xFF6E9CE0, 0xFF9BBCEB, 0xFF4DC8F0, 0xFF80D8F5)
object MailcomLightPalette : LightPalette(0xFF004788, 0xFF0066CC, 0xFF7CB342, 0xFF558B2F)
object MailcomDarkPalette : DarkPalette(0xFF5A9BE0, 0xFF8CBAF0, 0xFFA5D46A, 0xFFC5E1A5)
