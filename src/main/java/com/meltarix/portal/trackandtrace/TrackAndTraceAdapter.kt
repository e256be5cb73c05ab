package com.meltarix.portal.trackandtrace

import javax.inject.Inject

/** Adapter of the track-and-trace (parcel tracking) module. */
class TrackAndTraceAdapter @Inject constructor()
