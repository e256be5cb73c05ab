/*
 * Tests AccessTokenProvider over Robolectric's AccountManager. Tokens get a "Bearer " prefix and
 * are cached per scope until invalidated, and a null scope gives null. A subclass overrides
 * getAuthTokenBlocking to feed in hand-made result bundles. These check how the expiry is read and
 * how each AccountManager error code becomes an exception.
 */
package com.meltarix.portal.android.lib.requestflow

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AuthenticatorException
import android.app.Application
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccessTokenProviderTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val accountManager = AccountManager.get(app)
    /**
     * The account is added with an authenticator registered for the app's package and one stored
     * token per scope, which the provider then reads.
     */
    private val account = Account("anna@example.org", app.packageName).also {
        accountManager.addAccountExplicitly(it, null, null)
        shadowOf(accountManager).addAuthenticator(app.packageName)
        accountManager.setAuthToken(it, "mail", "m1")
        accountManager.setAuthToken(it, "ott", "o1")
    }

    @Test
    fun cachesPerScopeWithBearerPrefixAndInvalidates() {
        val provider = AccessTokenProvider(accountManager, account)
        assertEquals("Bearer m1", provider.provideAccessToken("mail"))
        // Without an expiry in the answer, the details carry 0.
        assertEquals(AccessToken("Bearer o1", 0), provider.provideAccessTokenDetails("ott"))
        assertNull(provider.provideAccessToken(null))
        accountManager.setAuthToken(account, "mail", "m2")
        // The AccountManager now holds m2, but the provider still answers from its cache.
        assertEquals("Bearer m1", provider.provideAccessToken("mail"))

        // Only the mail scope is dropped; the ott token stays cached.
        provider.invalidateTokenOfScope("mail")
        assertEquals("Bearer m2", provider.provideAccessToken("mail"))
        assertEquals("Bearer o1", provider.provideAccessToken("ott"))

        provider.invalidateAllAccessTokens()
        // Invalidating all tokens also clears the ones stored in the AccountManager, not only the
        // cache.
        assertNull(accountManager.peekAuthToken(account, "mail"))
        assertNull(accountManager.peekAuthToken(account, "ott"))
        // The sign-in stand-in issues an invalidated token again; for an account with none it answers with an intent only.
        assertEquals("Bearer m2", provider.provideAccessToken("mail"))
        val noToken = Account("bob@example.org", app.packageName).also { accountManager.addAccountExplicitly(it, null, null) }
        assertThrows(IOException::class.java) { AccessTokenProvider(accountManager, noToken).provideAccessToken("mail") }
        val unknownType = Account("anna@example.org", "other.type")
        // An account type with no registered authenticator fails with AuthenticatorException.
        assertThrows(AuthenticatorException::class.java) { AccessTokenProvider(accountManager, unknownType).provideAccessToken("mail") }
    }

    @Test
    fun expiryAndErrorCodesOfTheAnswer() {
        // Replaces the blocking AccountManager call, so the provider's handling of any result
        // bundle can be checked without an authenticator.
        fun answering(result: Bundle) = object : AccessTokenProvider(accountManager, account) {
            override fun getAuthTokenBlocking(scope: String) = result
        }
        // The expiry is read from the "android.accounts.expiry" key as a Long.
        val expiring = answering(bundleOf(AccountManager.KEY_AUTHTOKEN to "t", "android.accounts.expiry" to 123L))
        assertEquals(AccessToken("Bearer t", 123L), expiring.provideAccessTokenDetails("mail"))

        fun error(code: Int) = bundleOf(AccountManager.KEY_ERROR_CODE to code, AccountManager.KEY_ERROR_MESSAGE to "no")
        // Each error code maps to one exception type. A cancelled request counts as an
        // authenticator failure, and an unlisted code such as 0 falls back to IOException.
        mapOf(
            AccountManager.ERROR_CODE_NETWORK_ERROR to IOException::class.java,
            AccountManager.ERROR_CODE_INVALID_RESPONSE to AuthenticatorException::class.java,
            AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION to UnsupportedOperationException::class.java,
            AccountManager.ERROR_CODE_BAD_ARGUMENTS to IllegalArgumentException::class.java,
            AccountManager.ERROR_CODE_CANCELED to AuthenticatorException::class.java,
            0 to IOException::class.java,
        ).forEach { (code, type) ->
            assertEquals(type, assertThrows(Exception::class.java) { answering(error(code)).provideAccessToken("mail") }.javaClass)
        }
    }
}
