package com.meltarix.portal.network

import android.accounts.AuthenticatorException
import android.accounts.OperationCanceledException
import com.meltarix.portal.android.lib.LoginException
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.lib.requestflow.AccessTokenProvider
import com.meltarix.portal.android.securityverification.network.SecurityVerificationCommunicator
import com.meltarix.portal.android.securityverification.network.rest.body.SecurityPushBody
import com.meltarix.portal.android.securityverification.network.rest.body.UnregisterPushBody
import com.meltarix.portal.network.interfaces.MailCommunicatorRestInterface
import com.meltarix.portal.network.interfaces.MailRetrofitRestInterface
import com.meltarix.portal.network.responses.Pac
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Talks to the mail REST API for one account. The calls block, so they must run off the main
 * thread; each one carries the account's access token.
 */
class MailCommunicator(private val accessTokenProvider: AccessTokenProvider, private val retrofit: Retrofit) {

    val mailRestInterface: MailRetrofitRestInterface = retrofit.create(MailRetrofitRestInterface::class.java)

    private val restInterface = retrofit.create(MailCommunicatorRestInterface::class.java)

    /** The absolute URL of a (relative) mail REST URI. */
    fun resolveUrl(uri: String): String = retrofit.baseUrl().resolve(uri)!!.toString()

    /** The Authorization header value, "Bearer <token>". */
    @Throws(LoginException::class)
    fun getAuthorization(): String = try {
        accessTokenProvider.provideAccessToken(ACCESS_TOKEN_SCOPE) ?: throw LoginException("No access token")
    } catch (e: AuthenticatorException) {
        throw LoginException("Access token refused", e)
    } catch (e: OperationCanceledException) {
        throw LoginException("Access token request cancelled", e)
    }

    /** The account's PAC, or null when the server has none (empty answer). */
    @Throws(LoginException::class, RequestException::class)
    fun requestPAC(): Pac? {
        val response = restInterface.getPac(getAuthorization()).execute()
        if (!response.isSuccessful) throw RequestException(response.code(), "PAC request failed")
        return response.body()
    }

    fun registerSecurityPush(body: SecurityPushBody): Response<ResponseBody> =
        restInterface.registerSecurityPush(getAuthorization(), body).execute()

    fun unregisterSecurityPush(body: UnregisterPushBody): Response<ResponseBody> =
        restInterface.unregisterSecurityPush(getAuthorization(), body).execute()

    fun createSecurityNotificationNetworkCommunicator() = SecurityVerificationCommunicator(this)

    /** The hashed account id is sent only when tracking is allowed. */
    fun downloadAttachmentPreview(
        mailId: String,
        attachmentId: String,
        hashedAccountId: String,
        isTrackingAllowed: Boolean,
    ): Response<ResponseBody> = restInterface.downloadAttachmentPreview(
        getAuthorization(),
        mailId,
        attachmentId,
        hashedAccountId.takeIf { isTrackingAllowed && it.isNotEmpty() },
    ).execute()

    private companion object {
        const val ACCESS_TOKEN_SCOPE = "mail_rest"
    }
}
