/*
 * Lists what the security verification module needs from the host app, mostly keyed by account
 * UUID: account details, navigation, security push subscription, the network communicator and
 * notification resources. The suspend members must be called from a coroutine.
 */
package com.meltarix.portal.android.securityverification

import android.app.Activity
import com.meltarix.portal.android.securityverification.network.ChangePasswordData
import com.meltarix.portal.android.securityverification.network.SecurityVerificationCommunicator

/** What the security verification module needs from the app. */
interface SecurityVerificationModuleAdapter {
    fun goToMainActivity(activity: Activity)
    fun getEmailFromUuid(accountUuid: String): String
    suspend fun getChangePasswordData(accountUuid: String, confirmationId: String): ChangePasswordData
    fun isFcmTokenAvailable(): Boolean
    suspend fun subscribeSecurityPushes(accountUuid: String): Boolean
    suspend fun unsubscribeSecurityPushes(accountUuid: String): Boolean
    fun getSecurityVerificationNetworkCommunicator(accountUuid: String): SecurityVerificationCommunicator
    /**
     * SecurityNotificationManager checks this first and creates no channel when it returns false.
     */
    fun isUuidValid(accountUuid: String): Boolean
    fun getAccountNumber(accountUuid: String): String
    fun getAccountId(accountUuid: String): Long
    fun getAccountBrand(accountUuid: String): String
    fun getNotificationIconDrawableId(): Int
    /**
     * SecurityNotificationManager sets this as the group of the account's security channel.
     */
    fun getNotificationChannelGroupIdForAccount(accountUuid: String): String
}
