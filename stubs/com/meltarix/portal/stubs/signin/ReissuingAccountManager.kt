/*
 * Stand-in for the sign-in service (the account authenticator that issues the app's tokens), which is not
 * rebuilt here. It is a Robolectric shadow of AccountManager, applied to every Robolectric run of the app
 * through src/test/resources/robolectric.properties.
 */
package com.meltarix.portal.stubs.signin

import android.accounts.AccountManager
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
