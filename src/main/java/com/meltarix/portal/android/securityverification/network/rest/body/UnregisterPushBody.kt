package com.meltarix.portal.android.securityverification.network.rest.body

/** Drops the security push registration of [pushToken] for the account. */
data class UnregisterPushBody(val accountUuid: String, val pushToken: String)
