/*
 * Stand-in for the sign-in service (the account authenticator that issues the app's tokens), which is not
 * rebuilt here. It is a Robolectric shadow of AccountManager, applied to every Robolectric run of the app
 * through src/test/resources/robolectric.properties. [signIn] is a finished sign-in: it hands the app the account.
 */
package com.meltarix.portal.stubs.signin

import android.accounts.AccountManager
import android.content.Context
import com.meltarix.portal.account.Account
import com.meltarix.portal.injection.ComponentProvider
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAccountManager

/** The account authenticator's part: a token the app invalidated is issued again on the next request. */
@Implements(AccountManager::class)
class ReissuingAccountManager : ShadowAccountManager() {
    private val issued = HashMap<Pair<android.accounts.Account, String>, String>()

    @Implementation
    override fun setAuthToken(account: android.accounts.Account, tokenType: String, authToken: String) {
        issued[account to tokenType] = authToken
        super.setAuthToken(account, tokenType, authToken)
    }

    @Implementation
    override fun blockingGetAuthToken(account: android.accounts.Account, type: String, notify: Boolean): String? =
        super.blockingGetAuthToken(account, type, notify)
            ?: issued[account to type]?.also { super.setAuthToken(account, type, it) }
}

/** The account signed in with [token] (for the mail REST and OTT scopes): AccountManager holds it, then the app learns of it. */
fun signIn(context: Context, account: Account, token: String) {
    val accountManager = AccountManager.get(context)
    val androidAccount = account.getAndroidAccount(context)
    accountManager.addAccountExplicitly(androidAccount, null, null)
    shadowOf(accountManager).addAuthenticator(androidAccount.type)
    listOf("mail_rest", "ott_interceptions").forEach { accountManager.setAuthToken(androidAccount, it, token) }
    ComponentProvider.getApplicationComponent().getPreferences().addAccount(account)
}
