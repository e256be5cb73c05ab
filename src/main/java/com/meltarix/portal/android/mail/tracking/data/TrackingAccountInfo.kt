/*
 * Holds an account id and its optional brain-tracking permission.
 */
package com.meltarix.portal.android.mail.tracking.data

data class TrackingAccountInfo(val id: Long, val trackingPermissions: TrackingPermissions?)

data class TrackingPermissions(val isBrainTrackingAllowed: Boolean)
