package com.meltarix.portal.ui.permissionPlayOut

/**
 * What the permission play-out page is told about the app (sent as JSON by getSettings).
 */
data class PPPSettings(
    val brand: String,
    val language: String,
    val appVersion: String,
    val trackFreeAvailable: Boolean?,
)
