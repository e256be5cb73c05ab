package com.meltarix.portal.android.mail.tracking

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection

/** A tracking section of the mail app, sent as the brain pixel section. */
class TrackerSection(private val section: String) : HostTrackerSection {

    override fun getBrainPixelSection(): String = section

    override fun toString() = section

    companion object {
        @JvmField val TESTGROUP_CHANGED = TrackerSection("event.testgroup.changed")
        @JvmField val APPVERSION_CHANGED = TrackerSection("event.appversion.changed")
    }
}
