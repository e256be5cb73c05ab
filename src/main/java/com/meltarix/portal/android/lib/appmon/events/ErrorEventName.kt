package com.meltarix.portal.android.lib.appmon.events

/** Name of an app-monitoring event that reports an error. */
data class ErrorEventName(val eventName: String)
