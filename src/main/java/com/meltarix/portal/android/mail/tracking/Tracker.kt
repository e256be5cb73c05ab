/*
 * Sends tracking pixels for a section through the injected endpoint. The account's tracking info
 * is looked up by id from the tracking plugin; account-independent events send no account at all.
 */
package com.meltarix.portal.android.mail.tracking

import android.content.Context
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection
import com.meltarix.portal.android.mail.tracking.endpoints.TrackerEndpoint
import com.meltarix.portal.tracking.TrackingModulePlugin
import javax.inject.Inject
import javax.inject.Singleton

/** The app's entry to tracking: hands sections (with optional labels) to the tracking endpoint. */
@Singleton
class Tracker @Inject constructor(
    private val context: Context,
    private val trackingModulePlugin: TrackingModulePlugin,
    private val trackerEndpoint: TrackerEndpoint,
) {
    /**
     * The optional label goes unchanged to the endpoint's labels argument.
     */
    fun callTracker(accountId: Long, section: HostTrackerSection, label: String? = null) {
        trackerEndpoint.submitPixel(context, trackingModulePlugin.getTrackingAccountInfo(accountId), section, label)
    }

    /**
     * Passes null for both the account info and the labels, so no plugin lookup takes place.
     */
    fun callAccountIndependentTracker(section: HostTrackerSection) {
        trackerEndpoint.submitPixel(context, null, section, null)
    }
}
