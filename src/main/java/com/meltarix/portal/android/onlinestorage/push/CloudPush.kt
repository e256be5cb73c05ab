package com.meltarix.portal.android.onlinestorage.push

import android.content.SharedPreferences
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.network.CloudApi
import javax.inject.Inject
import timber.log.Timber

/** Push registration of the cloud accounts at the server, with the app's FCM token. */
class CloudPush @Inject constructor(
    private val prefs: SharedPreferences,
    private val cloudApi: CloudApi,
    private val onlineStorageAccountManager: OnlineStorageAccountManager
) {
    /** The user's setting; on unless turned off. */
    var isPushEnabled: Boolean
        get() = prefs.getBoolean(KEY_ENABLED, true)
        set(value) = prefs.edit().putBoolean(KEY_ENABLED, value).apply()

    /** Registers every account; one that fails does not stop the others. */
    fun registerAccountsForPush(token: String) {
        for (account in onlineStorageAccountManager.getListOfAccounts()) {
            try {
                cloudApi.registerPush(account.accountId, token)
            } catch (e: Exception) {
                Timber.e(e, "Push registration failed")
            }
        }
    }

    fun unregisterAccountFromPush(token: String, account: OnlineStorageAccount) {
        cloudApi.unregisterPush(account.accountId, token)
    }

    companion object {
        private const val KEY_ENABLED = "push.enabled"
    }
}
