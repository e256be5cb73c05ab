package com.meltarix.portal.android.mail.tracking.data

/** Values that replace the usual batch header values for one send. */
data class BatchHeaderOverride(val testGroup: String? = null, val appVersion: String? = null)
