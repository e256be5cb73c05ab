package com.meltarix.portal.android.mail.tracking

/** What the tracking module needs from the app for the batch header. */
interface TrackingModuleAdapter {
    fun getAppVersion(): String

    /** The account's hashed id, or null for an unknown account (and account-independent events). */
    fun getHashedAccountId(accountId: Long): String?
}
