package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business

/** A cloud account, identified by the host account's uuid. */
data class AccountId(val id: String)
