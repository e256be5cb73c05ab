package com.meltarix.portal.account

import android.accounts.AccountManager
import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's accounts. Each one is also registered in the AccountManager, which holds its auth
 * tokens.
 */
@Singleton
class Preferences @Inject constructor(private val context: Context) {

    private val accounts = LinkedHashMap<String, Account>()
    private var selectedAccountUuid: String? = null

    @Synchronized
    fun addAccount(account: Account) {
        AccountManager.get(context).addAccountExplicitly(account.getAndroidAccount(context), null, null)
        accounts[account.uuid] = account
    }

    @Synchronized
    fun getAccount(accountUuid: String): Account? = accounts[accountUuid]

    @Synchronized
    fun getAccount(accountId: Long): Account? = accounts.values.firstOrNull { it.id == accountId }

    @Synchronized
    fun getAccounts(): Array<Account> = accounts.values.toTypedArray()

    /** The account the user works with: the one last selected, else the first one. */
    @Synchronized
    fun getSelectedAccount(): Account? = selectedAccountUuid?.let { accounts[it] } ?: accounts.values.firstOrNull()

    @Synchronized
    fun setSelectedAccount(account: Account) {
        selectedAccountUuid = account.uuid
    }
}
