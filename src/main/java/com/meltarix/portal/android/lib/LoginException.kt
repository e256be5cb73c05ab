package com.meltarix.portal.android.lib

/** The account could not be authenticated, e.g. no access token could be obtained. */
class LoginException(message: String, cause: Throwable? = null) : Exception(message, cause)
