package com.meltarix.portal.android.mail.contracts

/** Identifies the removed account whose data is to be cleaned. */
data class AccountCleaningData(val accountUuid: String)
