package com.meltarix.portal.ads.inboxad

class CriteoLoadBidException(cause: Exception) : Exception("Criteo bid could not be loaded", cause)
