/*
 * Drives the security verification adapter from the application graph against the mail and login
 * test servers. The first test walks the change-password data, push subscriptions and account
 * lookups for a known account. The second covers the error paths, and the third covers the
 * registration bookkeeping of SecurityPushPreferences over time. A push token or account added
 * along the way stays for the rest of its test, so later steps depend on earlier ones.
 */
package com.meltarix.portal.core

import android.app.Activity
import android.content.Intent
import com.meltarix.portal.account.Account
import com.meltarix.portal.account.AccountUnavailableException
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.contracts.AccountCleaningData
import com.meltarix.portal.android.securityverification.network.ChangePasswordData
import com.meltarix.portal.android.securityverification.prefs.SecurityPushPreferences
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.network.responses.Pac
import com.meltarix.portal.notifications.NotificationSetting
import com.meltarix.portal.push.FirebasePushPreferences
import com.meltarix.portal.testutil.MailStandIns
import com.meltarix.portal.testutil.MailStandIns.Companion.UUID
import com.meltarix.portal.testutil.appGraph
import com.meltarix.portal.ui.HostActivity
import de.web.mobile.android.mail.R
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class SecurityVerificationTest {

    private val s = MailStandIns()
    private val adapter = appGraph<SecurityVerificationModuleAdapterImpl>("securityVerificationModuleAdapterImplProvider")

    @After
    fun tearDown() = s.close()

    @Test
    fun changePasswordDataPushSubscriptionsAndAccountLookups() = runBlocking {
        s.mail.pac = Pac("pw-service", "https://example.org/pw")
        val data = adapter.getChangePasswordData(UUID, "confirm-1")
        // The plain link is the PAC's URL. The second link appends the one login token issued for
        // this call as the ott parameter, and the login request names the PAC's service.
        assertEquals(ChangePasswordData("https://example.org/pw", "https://example.org/pw?ott=${s.login.issuedTokens.single()}"), data)
        assertEquals("pw-service", s.login.requests.single()["service"])

        FirebasePushPreferences().setPushToken("fcm-1")
        assertTrue(adapter.isFcmTokenAvailable())
        // Subscribing registers the FCM token as a urn:fcm: URI for the account. The second
        // unsubscribe returns false because nothing is left to remove.
        assertTrue(adapter.subscribeSecurityPushes(UUID))
        assertEquals(setOf(UUID to "urn:fcm:fcm-1"), s.mail.securityPushes)
        assertTrue(adapter.unsubscribeSecurityPushes(UUID))
        assertFalse(adapter.unsubscribeSecurityPushes(UUID))
        assertTrue(s.mail.securityPushes.isEmpty())

        // The adapter's network communicator wraps the very MailCommunicator instance that the
        // app's provider hands out for that account.
        assertSame(appGraph<MailCommunicatorProvider>("mailCommunicatorProvider").getMailCommunicator(UUID), adapter.getSecurityVerificationNetworkCommunicator(UUID).mailCommunicator)
        assertEquals(listOf("anna@example.org", "4711", "brand", "group_$UUID"), listOf(
            adapter.getEmailFromUuid(UUID), adapter.getAccountNumber(UUID), adapter.getAccountBrand(UUID), adapter.getNotificationChannelGroupIdForAccount(UUID),
        ))
        assertEquals(7L, adapter.getAccountId(UUID))
        assertEquals(R.drawable.ic_notification_single, adapter.getNotificationIconDrawableId())
        // For an unknown uuid these lookups do not throw: the uuid is reported invalid and the
        // email comes back empty.
        assertFalse(adapter.isUuidValid("nobody"))
        assertEquals("", adapter.getEmailFromUuid("nobody"))

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Navigation starts HostActivity with FLAG_ACTIVITY_CLEAR_TOP among its flags and finishes
        // the calling activity.
        adapter.goToMainActivity(activity)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(HostActivity::class.java.name, started.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun changePasswordAndPushErrors() {
        // Wraps the suspend call in runBlocking so assertThrows sees the exception directly.
        val change = { uuid: String -> runBlocking { adapter.getChangePasswordData(uuid, "c") } }
        // No PAC (204), then a PAC but a login server that refuses the OTT token (401, no Location).
        assertThrows(IllegalStateException::class.java) { change(UUID) }
        s.mail.pac = Pac("pw-service", "https://example.org/pw")
        // With the login side refusing the token, the second attempt fails as well, even though a
        // PAC is now present.
        s.setToken("stale", "ott_interceptions")
        assertThrows(IllegalStateException::class.java) { change(UUID) }
        // For an unknown account, subscribing throws instead of returning false.
        assertThrows(AccountUnavailableException::class.java) { runBlocking { adapter.subscribeSecurityPushes("nobody") } }
        // An account whose token the mail server refuses (401): no PAC, no subscription.
        val other = Account(8, "uuid-8", "ben@example.org", "brand", "4712", s.login.loginUrl, false, NotificationSetting())
        ComponentProvider.getApplicationComponent().getPreferences().addAccount(other)
        // Account 8 gets a token the mail server refuses. getChangePasswordData surfaces the 401
        // as a RequestException, while subscribing returns false and adds nothing.
        s.accountManager.setAuthToken(other.getAndroidAccount(s.app), "mail_rest", "stale")
        assertEquals(401, assertThrows(RequestException::class.java) { change("uuid-8") }.statusCode)
        assertFalse(runBlocking { adapter.subscribeSecurityPushes("uuid-8") })
        assertTrue(s.mail.securityPushes.isEmpty())
    }

    /**
     * The preferences package is instrumented so that the clock advanced through ShadowSystemClock
     * also reaches SecurityPushPreferences.
     */
    @Test
    @Config(instrumentedPackages = ["com.meltarix.portal.android.securityverification.prefs"])
    fun securityPushRegistrationNeedsTokenAndExpiresAfter55Days() {
        val prefs = SecurityPushPreferences(s.app, adapter)
        prefs.saveRegisterData(UUID)
        // A saved registration counts even before any FCM token exists.
        assertFalse(prefs.needsToBeRegistered(UUID))
        FirebasePushPreferences().setPushToken("fcm-1")
        // Once a token is set, an account that was never registered needs registering.
        assertTrue(prefs.needsToBeRegistered("uuid-8"))
        prefs.saveRegisterData("uuid-8")
        // Cleaning one account's data drops only that account's registration.
        prefs.cleanAccountData(s.app, AccountCleaningData(UUID))
        assertTrue(prefs.needsToBeRegistered(UUID))
        assertFalse(prefs.needsToBeRegistered("uuid-8"))
        // The registration still holds after 54 days and is due again after 56 days in all.
        ShadowSystemClock.advanceBy(Duration.ofDays(54))
        assertFalse(prefs.needsToBeRegistered("uuid-8"))
        ShadowSystemClock.advanceBy(Duration.ofDays(2))
        assertTrue(prefs.needsToBeRegistered("uuid-8"))
    }
}
