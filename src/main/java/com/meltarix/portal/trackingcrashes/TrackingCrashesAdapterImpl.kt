package com.meltarix.portal.trackingcrashes

import javax.inject.Inject

/** Adapter of the crash tracking module. */
class TrackingCrashesAdapterImpl @Inject constructor()
