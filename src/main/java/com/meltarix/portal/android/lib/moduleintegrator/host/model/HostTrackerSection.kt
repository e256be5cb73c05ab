package com.meltarix.portal.android.lib.moduleintegrator.host.model

/**
 * A tracking section the host's tracker can send.
 */
interface HostTrackerSection {
    fun getBrainPixelSection(): String
}
