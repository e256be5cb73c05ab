/*
 * Handles monitoring events; this implementation only logs them under the AppMon tag.
 */
package com.meltarix.portal.appmon

import com.meltarix.portal.android.lib.appmon.events.MonitoringEventName
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * Reports app-monitoring events of the mail app.
 */
@Singleton
open class MailAppMonProxy @Inject constructor() {
    /**
     * open, so a subclass can override it and replace the logging.
     */
    open fun sendEvent(event: MonitoringEventName) {
        Timber.tag("AppMon").i("Monitoring event %s", event)
    }
}
