package com.meltarix.portal.android.securityverification.network

import com.meltarix.portal.network.MailCommunicator

/** The security verification module's access to the mail REST API of one account. */
class SecurityVerificationCommunicator(val mailCommunicator: MailCommunicator)
