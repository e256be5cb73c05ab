/*
 * Records, per account, whether a security push subscription is registered and when it lapses, in
 * a private SharedPreferences file. saveRegisterData marks an account as subscribed and sets an
 * expiry 55 days ahead. needsToBeRegistered reads both values back and asks for registration when
 * either is missing or past. cleanAccountData removes both values when the account's data is
 * cleared. Every key carries the account UUID as a prefix, so accounts never share entries.
 */
package com.meltarix.portal.android.securityverification.prefs

import android.content.Context
import android.content.SharedPreferences

import com.meltarix.portal.android.mail.contracts.AccountCleaningData
import com.meltarix.portal.android.mail.contracts.AccountDataHolder
import com.meltarix.portal.android.securityverification.SecurityVerificationModuleAdapter

import java.util.concurrent.TimeUnit

class SecurityPushPreferences(context: Context, private val securityVerificationModuleAdapter: SecurityVerificationModuleAdapter) : AccountDataHolder {

    private val securityPushPrefs: SharedPreferences = context.getSharedPreferences(SECURITY_PUSHES_PREFS_NAME, Context.MODE_PRIVATE)

    override fun cleanAccountData(context: Context, cleaningData: AccountCleaningData) {
        val accountUuid = cleaningData.accountUuid

        val editor = securityPushPrefs.edit()

        editor.remove(getAccountBasedKey(accountUuid, KEY_IS_SUBSCRIBED))
        editor.remove(getAccountBasedKey(accountUuid, KEY_SUBSCRIPTION_EXPIRED_TIME))

        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply()
    }

    fun saveRegisterData(accountUuid: String) {
        val editor = securityPushPrefs.edit()

        editor.putBoolean(getAccountBasedKey(accountUuid, KEY_IS_SUBSCRIBED), true)
        // The expiry is now plus 55 days, which is 4,752,000,000 ms.
        editor.putLong(getAccountBasedKey(accountUuid, KEY_SUBSCRIPTION_EXPIRED_TIME), System.currentTimeMillis() + SECURITY_PUSH_SUBSCRIPTION_LIFESPAN)

        editor.apply()
    }

    /**
     * Returns false whenever the adapter reports no FCM token, whatever is stored, so registration
     * is only requested once a token exists.
     */
    fun needsToBeRegistered(accountUuid: String): Boolean {
        val fcmTokenAvailable = securityVerificationModuleAdapter.isFcmTokenAvailable()
        if (!fcmTokenAvailable) {
            return false
        }

        // Missing entries default to false and 0, so an account that was never saved always needs
        // registration. A saved account passes the check until now exceeds its stored expiry.
        val subscribeNeeded = !securityPushPrefs.getBoolean(getAccountBasedKey(accountUuid, KEY_IS_SUBSCRIBED), false) ||
                securityPushPrefs.getLong(getAccountBasedKey(accountUuid, KEY_SUBSCRIPTION_EXPIRED_TIME), 0) < System.currentTimeMillis()

        return subscribeNeeded
    }

    /**
     * For example, account "abc" with KEY_IS_SUBSCRIBED gives "abc_key_is_subscribed".
     */
    private fun getAccountBasedKey(accountUuid: String, keyName: String) = "${accountUuid}_$keyName"

    companion object {
        private const val SECURITY_PUSHES_PREFS_NAME = "security_pushes_prefs_name"
        private const val KEY_IS_SUBSCRIBED = "key_is_subscribed"
        private const val KEY_SUBSCRIPTION_EXPIRED_TIME = "key_subscription_expired_time"

        // Time after which a stored subscription is considered expired and has to be renewed
        private val SECURITY_PUSH_SUBSCRIPTION_LIFESPAN = TimeUnit.DAYS.toMillis(55)
    }
}
