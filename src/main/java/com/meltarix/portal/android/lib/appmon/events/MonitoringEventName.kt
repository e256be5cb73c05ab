package com.meltarix.portal.android.lib.appmon.events

/** Name of an app-monitoring event that reports normal operation. */
data class MonitoringEventName(val eventName: String)
