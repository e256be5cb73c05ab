package com.meltarix.portal.android.lib

/** A server answered a request with an error status. */
class RequestException(val statusCode: Int, message: String) : Exception(message)
