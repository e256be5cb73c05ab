package com.meltarix.portal.android.mail.contracts

import android.content.Context

/** Keeps data per account and drops it when the account is removed. */
interface AccountDataHolder {
    fun cleanAccountData(context: Context, cleaningData: AccountCleaningData)
}
