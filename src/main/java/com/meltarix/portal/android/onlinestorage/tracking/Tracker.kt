package com.meltarix.portal.android.onlinestorage.tracking

import com.meltarix.portal.android.onlinestorage.network.CloudApi
import javax.inject.Inject

/** Sends the module's tracking events (pixels) to the server in the background. */
class Tracker @Inject constructor(private val cloudApi: CloudApi) {
    @JvmOverloads
    fun callTracker(section: TrackerSection, label: String? = null) {
        cloudApi.sendPixel(section.section, label)
    }
}
