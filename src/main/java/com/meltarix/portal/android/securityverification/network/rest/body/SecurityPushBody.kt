package com.meltarix.portal.android.securityverification.network.rest.body

/** Registers [pushToken] ("urn:fcm:<token>") for the account's security pushes. */
data class SecurityPushBody(val accountUuid: String, val pushToken: String)
