/*
 * Checks how the Compose theme selects the brand and its colours, inside the app's HostActivity,
 * by replacing the drawer's ComposeView content. The first test reads the brand and theme colours
 * for the app's own package. The second resolves the brand for several package names through a
 * wrapped LocalContext, and once in inspection mode. It then compares the colours that
 * MaterialColorsBuilder builds for each brand, light and dark, with single palette entries.
 */
package com.meltarix.portal.android.looksui

import android.content.ContextWrapper
import androidx.compose.material.Colors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ComposeView
import de.web.mobile.android.mail.R
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.meltarix.portal.android.looksui.system.EueDarkPalette
import com.meltarix.portal.android.looksui.system.GmxLightPalette
import com.meltarix.portal.android.looksui.system.WebdeDarkPalette
import com.meltarix.portal.android.looksui.system.WebdeLightPalette
import com.meltarix.portal.ui.HostActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LooksThemeTest {
    @get:Rule val compose = createAndroidComposeRule<HostActivity>()

    /** Replaces the content of the app's own Compose view (the drawer's). */
    private fun setContent(content: @Composable () -> Unit) = compose.runOnUiThread {
        // Content is set on the UI thread, and waitForIdle afterwards lets the test body read the
        // lateinit values captured during composition.
        compose.activity.findViewById<ComposeView>(R.id.host_mail_drawer).setContent(content)
    }

    @Test
    fun appThemeUsesTheBrandOfItsPackageName() {
        lateinit var colors: Colors
        lateinit var brand: LooksBrand
        setContent {
            brand = LooksBrand.getBrand()
            colors = LooksTheme.colors
        }
        compose.waitForIdle()
        // "de.web.mobile.android.mail" in the system's light mode
        assertEquals(LooksBrand.WEBDE, brand)
        // In light mode the theme's primary colour is the light palette's b1 entry, and isLight is
        // true.
        assertEquals(WebdeLightPalette.b1, colors.primary)
        assertTrue(colors.isLight)
    }

    @Test
    fun brandIsTheFirstKeyFoundInThePackageNameAndPaletteFollowsBrandAndMode() {
        val packages = listOf("com.gmx.web.mail", "de.web.mail", "com.eue.mail", "com.mail.app", "de.mailcom.x")
        val found = mutableMapOf<String, LooksBrand>()
        lateinit var preview: LooksBrand
        val built = mutableMapOf<Pair<LooksBrand, Boolean>, Colors>()
        setContent {
            val base = LocalContext.current
            packages.forEach { name ->
                val context = object : ContextWrapper(base) { override fun getPackageName() = name }
                // determineBrand reads the package name from LocalContext, so providing the
                // wrapper here is enough to change the brand.
                CompositionLocalProvider(LocalContext provides context) { found[name] = LooksBrand.determineBrand() }
            }
            CompositionLocalProvider(LocalInspectionMode provides true) { preview = LooksBrand.determineBrand() }
            // Builds the colours for every brand, once light and once dark.
            LooksBrand.entries.forEach { b -> listOf(false, true).forEach { dark -> built[b to dark] = MaterialColorsBuilder.buildFor(b, dark) } }
        }
        compose.waitForIdle()
        // "com.gmx.web.mail" contains both gmx and web yet is expected to give GMX, while
        // "com.mail.app" and "de.mailcom.x" both give MAILCOM.
        assertEquals(
            listOf(LooksBrand.GMX, LooksBrand.WEBDE, LooksBrand.EUE, LooksBrand.MAILCOM, LooksBrand.MAILCOM),
            packages.map { found[it] },
        )
        assertEquals(preview_brand, preview)

        val gmx = built[LooksBrand.GMX to false]!!
        // For light GMX, primary comes from b2 and secondaryVariant from a1 of its light palette.
        assertEquals(GmxLightPalette.b2, gmx.primary)
        assertEquals(GmxLightPalette.a1, gmx.secondaryVariant)
        val webLight = built[LooksBrand.WEBDE to false]!!
        assertEquals(WebdeLightPalette.b2, webLight.secondary)
        assertEquals(WebdeLightPalette.c, webLight.onSecondary)
        val webDark = built[LooksBrand.WEBDE to true]!!
        assertEquals(WebdeDarkPalette.b1, webDark.primary)
        assertEquals(WebdeDarkPalette.WH_01, webDark.onSecondary)
        // The dark WEBDE colours report isLight false.
        assertFalse(webDark.isLight)
        val eueDark = built[LooksBrand.EUE to true]!!
        assertEquals(EueDarkPalette.a2, eueDark.secondaryVariant)
        assertEquals(EueDarkPalette.b2, eueDark.primary)
    }
}
