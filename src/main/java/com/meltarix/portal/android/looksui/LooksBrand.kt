/*
 * Resolves the app brand once and caches it: getBrand fills currentBrand on first use via
 * determineBrand, which uses the preview brand in inspection mode and otherwise matches the
 * package name.
 */
package com.meltarix.portal.android.looksui

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode

/**
 * Stores the brand in a global value and determines it from the package name if it doesn't exist
 */
enum class LooksBrand {
    GMX,
    WEBDE,
    MAILCOM,
    EUE;

    companion object {
        lateinit var currentBrand: LooksBrand

        @Composable
        fun getBrand(): LooksBrand {
            // Once set, the value is never recomputed, so every later call returns the first
            // result.
            if (!this::currentBrand.isInitialized) {
                currentBrand = determineBrand()
            }
            return currentBrand
        }

        @Composable
        fun determineBrand() = when {
            LocalInspectionMode.current -> preview_brand
            else -> {
                // Keys are checked in insertion order and the first contained in the package name
                // wins; first throws NoSuchElementException when none match.
                mapOf(
                    "gmx" to GMX,
                    "web" to WEBDE,
                    "eue" to EUE,
                    "mailcom" to MAILCOM,
                    "com.mail" to MAILCOM,
                )
                    .entries.first { LocalContext.current.packageName.contains(it.key) }
                    .value
            }
        }
    }
}
