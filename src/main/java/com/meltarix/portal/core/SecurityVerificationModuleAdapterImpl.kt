/*
 * Connects the security-verification module to this app's accounts, mail networking and Firebase
 * push token. Account-scoped methods look the account up by UUID in `Preferences`;
 * `getEmailFromUuid` and `isUuidValid` tolerate a missing account, while the getters near the end
 * dereference it with `!!` and throw. Network work goes through a mail communicator fetched from
 * `MailCommunicatorProvider` on each call. The change-password flow chains a PAC request, the
 * stored account's OTT login URL and a `OneTimeTokenProvider` into a single `ChangePasswordData`.
 */
package com.meltarix.portal.core

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.meltarix.portal.account.AccountUnavailableException
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.LoginException
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.android.lib.ott.OneTimeTokenProvider
import com.meltarix.portal.android.securityverification.SecurityVerificationModuleAdapter
import com.meltarix.portal.android.securityverification.network.ChangePasswordData
import com.meltarix.portal.android.securityverification.network.SecurityVerificationCommunicator
import com.meltarix.portal.android.securityverification.network.rest.body.SecurityPushBody
import com.meltarix.portal.android.securityverification.network.rest.body.UnregisterPushBody
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.push.FirebasePushPreferences
import com.meltarix.portal.ui.HostActivity

import de.web.mobile.android.mail.R

import java.io.IOException

import okhttp3.OkHttpClient

class SecurityVerificationModuleAdapterImpl(
    private val context: Context,
    val mailCommunicatorProvider: MailCommunicatorProvider,
    private val preferences: Preferences,
    private val okHttpClient: OkHttpClient
) : SecurityVerificationModuleAdapter {
    /**
     * Opens `HostActivity` with `FLAG_ACTIVITY_CLEAR_TOP`, so an existing instance is reused and
     * activities above it are cleared. It then finishes the calling activity so that back
     * navigation does not return to it.
     */
    override fun goToMainActivity(activity: Activity) {
        val intent = Intent(activity, HostActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * Yields an empty string when no account matches the UUID or the account has no email.
     */
    override fun getEmailFromUuid(accountUuid: String): String = preferences.getAccount(accountUuid)?.email.orEmpty()

    @Throws(
        CommandException::class,
        LoginException::class,
        RequestException::class,
        IllegalStateException::class
    )
    /**
     * Gets the PAC first, then builds a token URL for the password-change URI and
     * `confirmationId`. A null PAC, an unknown account or an empty URL all end in the
     * `IllegalStateException` below. A null `ottLoginUrl` throws a `NullPointerException` instead.
     */
    override suspend fun getChangePasswordData(accountUuid: String, confirmationId: String): ChangePasswordData {
        return mailCommunicatorProvider.getMailCommunicator(accountUuid).requestPAC()
            ?.let { pac ->
                val interimUrl = preferences.getAccount(accountUuid)?.run {
                    OneTimeTokenProvider(
                        context,
                        getAndroidAccount(context),
                        ottLoginUrl!!,
                        pac.securityNotificationPasswordChangeServiceId,
                        "ott_interceptions",
                        okHttpClient
                    ).createSecurityNotificationTokenUrl(
                        pac.securityNotificationPasswordChangeUri,
                        confirmationId
                    )
                }
                // Pairs the plain change URI from the PAC with the token URL. An empty URL becomes
                // null here, which leads to the `IllegalStateException` below.
                interimUrl?.takeIf { it.isNotEmpty() }?.let { ChangePasswordData(pac.securityNotificationPasswordChangeUri, it) }
            }
            ?: throw IllegalStateException("ChangePasswordUrl is null")
    }

    /**
     * Reads the stored token each time, so a token saved after startup is picked up.
     */
    override fun isFcmTokenAvailable() = FirebasePushPreferences().getPushToken().isNotEmpty()

    @Throws(
        LoginException::class,
        RequestException::class,
        AccountUnavailableException::class,
        IOException::class
    )
    /**
     * Returns the response's `isSuccessful` flag, so a non-success reply gives false rather than
     * an exception.
     */
    override suspend fun subscribeSecurityPushes(accountUuid: String): Boolean {
        val communicator = mailCommunicatorProvider.getMailCommunicator(accountUuid)
        // The token is sent as `urn:fcm:` plus the raw token. `unsubscribeSecurityPushes` builds
        // the same string.
        val pushToken = "urn:fcm:${FirebasePushPreferences().getPushToken()}"

        val securityPushBody = SecurityPushBody(accountUuid, pushToken)
        return communicator.registerSecurityPush(securityPushBody).isSuccessful
    }

    @Throws(
        LoginException::class,
        RequestException::class,
        AccountUnavailableException::class,
        IOException::class
    )
    /**
     * Mirrors `subscribeSecurityPushes` but sends an `UnregisterPushBody`. It is built from
     * whatever token is stored at call time.
     */
    override suspend fun unsubscribeSecurityPushes(accountUuid: String): Boolean {
        val communicator = mailCommunicatorProvider.getMailCommunicator(accountUuid)
        val pushToken = "urn:fcm:${FirebasePushPreferences().getPushToken()}"

        val securityPushBody = UnregisterPushBody(accountUuid, pushToken)
        return communicator.unregisterSecurityPush(securityPushBody).isSuccessful
    }

    /**
     * Fetches a fresh mail communicator for the account and returns the security-notification
     * communicator it creates.
     */
    override fun getSecurityVerificationNetworkCommunicator(accountUuid: String): SecurityVerificationCommunicator {
        val communicator = mailCommunicatorProvider.getMailCommunicator(accountUuid)
        return communicator.createSecurityNotificationNetworkCommunicator()
    }

    /**
     * A UUID counts as valid only if `Preferences` holds an account for it. Callers can check this
     * before the `!!` getters below.
     */
    override fun isUuidValid(accountUuid: String) = preferences.getAccount(accountUuid) != null

    /**
     * This getter and the three after it throw a `NullPointerException` for an unknown UUID.
     */
    override fun getAccountNumber(accountUuid: String) = preferences.getAccount(accountUuid)!!.accountNumber
    override fun getAccountId(accountUuid: String): Long = preferences.getAccount(accountUuid)!!.getId()
    override fun getAccountBrand(accountUuid: String) = preferences.getAccount(accountUuid)!!.brand
    override fun getNotificationIconDrawableId() = R.drawable.ic_notification_single

    override fun getNotificationChannelGroupIdForAccount(accountUuid: String) =
        preferences.getAccount(accountUuid)!!.getNotificationChannelGroupId()
}
