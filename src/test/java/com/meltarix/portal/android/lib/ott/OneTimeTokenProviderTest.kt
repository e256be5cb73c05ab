package com.meltarix.portal.android.lib.ott

import android.util.Base64
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.testutil.MailStandIns
import com.meltarix.portal.testutil.appGraph
import com.meltarix.portal.ui.post.OTTProvider
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OneTimeTokenProviderTest {

    private val s = MailStandIns()
    private val client = appGraph<OkHttpClient>("okHttpClientProvider")

    @After
    fun tearDown() = s.close()

    /**
     * Builds a provider for service "svc"; the tests override the login URL or the account to
     * steer it into failure.
     */
    private fun provider(loginUrl: String = s.login.loginUrl, account: android.accounts.Account = s.androidAccount) =
        OneTimeTokenProvider(s.app, account, loginUrl, "svc", "ott_interceptions", client)

    @Test
    fun loginServerRedirectGivesFreshTokens() {
        val ott = provider().createOneTimeToken()
        assertEquals(s.login.issuedTokens.single(), ott)
        // The request the login server received carries only the service name.
        assertEquals(mapOf("service" to "svc"), s.login.requests.single())

        val ott2 = OTTProvider(s.app, client).provideOneTimeToken(s.account)
        assertEquals(s.login.issuedTokens.last(), ott2)
        // OTTProvider asks the same login server, under its own service name.
        assertEquals("postalavise", s.login.requests.last()["service"])

        val url = provider().createSecurityNotificationTokenUrl("https://example.org/change", "s1")
        assertEquals("https://example.org/change?ott=${s.login.issuedTokens.last()}", url)
        // The confirmation secret travels Base64-encoded, without line wrapping, as a small JSON
        // object.
        val authorization = String(Base64.decode(s.login.requests.last()["authorizationParams"], Base64.NO_WRAP))
        assertEquals("{\"confirmationProcessSecret\" :\"s1\"}", authorization)
        // Three calls produced three different tokens, so none is reused.
        assertEquals(3, s.login.issuedTokens.toSet().size)
    }

    @Test
    fun noRedirectOrNoTokenIsCommandException() {
        // Non-2xx answers without Location: the wrong path (404), an account the AccountManager does not know (401).
        assertThrows(CommandException::class.java) { provider(s.login.server.url("/other").toString()).createOneTimeToken() }
        val unknown = android.accounts.Account("nobody@example.org", s.androidAccount.type)
        assertThrows(CommandException::class.java) { provider(account = unknown).createOneTimeToken() }
        // For the same unknown account, the URL builder returns an empty string instead of
        // throwing.
        assertEquals("", provider(account = unknown).createSecurityNotificationTokenUrl("https://example.org/change", "s1"))
        // No login server at all: no response.
        s.login.server.shutdown()
        // With no server at all, the URL builder does throw instead of returning an empty string.
        assertThrows(CommandException::class.java) { provider().createSecurityNotificationTokenUrl("https://example.org/change", "s1") }
        assertEquals(0, s.login.issuedTokens.size)
    }
}
