package com.meltarix.portal.android.mail.trackandtrace

import javax.inject.Inject

/** Parcel-tracking data of the mails. */
class TrackAndTraceRepo @Inject constructor()
