package com.meltarix.portal.android.lib.requestflow

/** An access token and its expiry time in ms (0 when unknown). */
data class AccessToken(val token: String, val expiryTime: Long)
