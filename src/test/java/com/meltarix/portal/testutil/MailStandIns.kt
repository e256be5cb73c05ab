/*
 * Builds a signed-in test setup for mail tests. It starts a mail REST server and a login server
 * that share one token, and builds account 7 on the login server's URL. In `init`, the app's mail
 * REST base URL is pointed at the mail server before the component is initialised and the account
 * is signed in. `setToken` later overwrites the account's tokens in the AccountManager. `close`
 * stops both servers.
 */
package com.meltarix.portal.testutil

import android.accounts.AccountManager
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.meltarix.portal.account.Account
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.network.ServerUrls
import com.meltarix.portal.notifications.NotificationSetting
import com.meltarix.portal.stubs.server.LoginServer
import com.meltarix.portal.stubs.server.MailRestServer
import com.meltarix.portal.stubs.signin.signIn

/**
 * The app rebuilt with its mail REST base URL on a stand-in mail server,
 * a stand-in login server and account 7 signed in through the sign-in stand-in.
 */
class MailStandIns(val token: String = "token-7") {
    val app: Application = ApplicationProvider.getApplicationContext()
    val mail = MailRestServer(token)
    val login = LoginServer(token)
    /**
     * The login server's `loginUrl` is passed into the account, so sign-in for this account goes
     * to that server rather than a real one.
     */
    val account = Account(7, UUID, "anna@example.org", "brand", "4711", login.loginUrl, false, NotificationSetting())
    val androidAccount: android.accounts.Account = account.getAndroidAccount(app)
    val accountManager: AccountManager = AccountManager.get(app)

    init {
        ServerUrls(app).mailRestBaseUrl = mail.baseUrl
        ComponentProvider.init(app)
        signIn(app, account, token)
    }

    /**
     * Writes the same token under each scope given. A call with no scopes falls back to the two
     * listed defaults.
     */
    fun setToken(value: String, vararg scopes: String = arrayOf("mail_rest", "ott_interceptions")) =
        scopes.forEach { accountManager.setAuthToken(androidAccount, it, value) }

    /**
     * Call once per test when done; each server keeps running until its own shutdown.
     */
    fun close() {
        mail.server.shutdown()
        login.server.shutdown()
    }

    companion object {
        const val UUID = "uuid-7"
    }
}
