package com.meltarix.portal.android.onlinestorage.account

import android.content.SharedPreferences
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi
import com.meltarix.portal.android.lib.moduleintegrator.host.model.Capability
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.onlinestorage.account.events.GenericAccountEvent
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.network.CloudApi
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import org.greenrobot.eventbus.EventBus

/**
 * The cloud accounts: the host accounts with the CLOUD capability. Their ids are kept in the
 * module's preferences; every change is posted as a [GenericAccountEvent].
 */
@Singleton
class OnlineStorageAccountManager @Inject constructor(
    private val prefs: SharedPreferences,
    private val hostApi: HostApi,
    private val cloudApi: CloudApi
) {
    private val accounts = ConcurrentHashMap<AccountId, OnlineStorageAccount>()

    init {
        prefs.getStringSet(KEY_ACCOUNTS, emptySet())!!.forEach { put(AccountId(it)) }
    }

    /** The account whose media is backed up automatically, or null. */
    var autobackupAccountId: AccountId?
        get() = prefs.getString(KEY_AUTOBACKUP_ACCOUNT, null)?.let { AccountId(it) }
        set(value) = prefs.edit().putString(KEY_AUTOBACKUP_ACCOUNT, value?.id).apply()

    private fun put(accountId: AccountId) {
        accounts[accountId] = OnlineStorageAccount(accountId, prefs, cloudApi)
    }

    private fun saveAndNotify() {
        prefs.edit().putStringSet(KEY_ACCOUNTS, accounts.keys.map { it.id }.toSet()).apply()
        EventBus.getDefault().post(GenericAccountEvent())
    }

    fun getAccount(accountId: AccountId): OnlineStorageAccount? = accounts[accountId]

    fun getListOfAccounts(): List<OnlineStorageAccount> = accounts.values.toList()

    /** The cloud account of the host's selected account, or null if that has none. */
    fun getSelectedAccount(): OnlineStorageAccount? = hostApi.currentSelectedAccount?.let { accounts[AccountId(it.uuid)] }

    fun onAccountAdded(hostAccount: HostAccount) {
        if (hostAccount.capabilities.contains(Capability.CLOUD)) {
            put(AccountId(hostAccount.uuid))
            saveAndNotify()
        }
    }

    fun onAccountDeleted(hostAccount: HostAccount) {
        val accountId = AccountId(hostAccount.uuid)
        accounts.remove(accountId)?.clearData()
        if (autobackupAccountId == accountId) autobackupAccountId = null
        saveAndNotify()
    }

    /** A new token lets the quota be asked again, so listeners reload it. */
    fun onTokenRefreshed(hostAccount: HostAccount) {
        if (accounts.containsKey(AccountId(hostAccount.uuid))) EventBus.getDefault().post(GenericAccountEvent())
    }

    fun onAccountSelected(hostAccount: HostAccount?) {
        EventBus.getDefault().post(GenericAccountEvent())
    }

    companion object {
        private const val KEY_ACCOUNTS = "accounts"
        private const val KEY_AUTOBACKUP_ACCOUNT = "autobackupAccount"
    }
}
