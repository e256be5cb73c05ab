package com.meltarix.portal.account

/** The account asked for is not (or no longer) configured in the app. */
class AccountUnavailableException(message: String) : Exception(message)
