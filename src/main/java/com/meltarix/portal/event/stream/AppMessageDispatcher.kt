package com.meltarix.portal.event.stream

import javax.inject.Inject

/** Dispatches app messages (e.g. errors of operations) to the UI. */
class AppMessageDispatcher @Inject constructor()
