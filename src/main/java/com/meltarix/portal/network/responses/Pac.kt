package com.meltarix.portal.network.responses

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/** The account's PAC (account configuration) with the security-notification password-change service. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Pac(
    val securityNotificationPasswordChangeServiceId: String,
    val securityNotificationPasswordChangeUri: String,
)
