/*
 * Submits a tracking pixel for a section, with optional account info (null for account-independent
 * events) and optional labels.
 */
package com.meltarix.portal.android.mail.tracking.endpoints

import android.content.Context
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection
import com.meltarix.portal.android.mail.tracking.data.TrackingAccountInfo

interface TrackerEndpoint {
    fun submitPixel(context: Context, trackingAccountInfo: TrackingAccountInfo?, section: HostTrackerSection, labels: String?)
}
