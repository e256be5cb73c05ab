package com.meltarix.portal.android.securityverification.network

/** Where to change the password: the plain URI and the one-time-token URL that logs the user in. */
data class ChangePasswordData(val changePasswordUri: String, val oneTimeTokenUrl: String)
