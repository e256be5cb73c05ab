/*
 * Builds one Retrofit on first use and hands out one cached MailCommunicator per account uuid, all
 * sharing it. The account is looked up in Preferences on every call, before the cache, so a uuid
 * no longer known throws AccountUnavailableException even when a communicator is cached.
 */
package com.meltarix.portal.network

import android.accounts.AccountManager
import android.content.Context
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.meltarix.portal.account.AccountUnavailableException
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.requestflow.AccessTokenProvider
import com.meltarix.portal.android.lib.rest.RequestsInterceptor
import java.lang.reflect.Type
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

/** One [MailCommunicator] per account, all against the mail REST base URL of [ServerUrls]. */
@Singleton
class MailCommunicatorProvider @Inject constructor(
    private val context: Context,
    private val preferences: Preferences,
    private val okHttpClient: OkHttpClient,
    private val serverUrls: ServerUrls,
) {
    /**
     * Keyed by account uuid and only touched inside the synchronized getter; entries are never
     * removed here.
     */
    private val communicators = HashMap<String, MailCommunicator>()

    /**
     * Lazy in a singleton, so the base URL is read once; later changes to
     * serverUrls.mailRestBaseUrl do not reach this instance.
     */
    private val retrofit by lazy {
        // Retrofit asks converter factories in the order they are added, so String bodies take the
        // raw converter first and all other types go to Jackson. The interceptor is added on a
        // copy of the shared client, leaving that client unchanged.
        Retrofit.Builder()
            .baseUrl(serverUrls.mailRestBaseUrl)
            .client(okHttpClient.newBuilder().addInterceptor(RequestsInterceptor(context)).build())
            .addConverterFactory(RawJsonStringConverterFactory)
            .addConverterFactory(
                JacksonConverterFactory.create(jacksonObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)),
            )
            .build()
    }

    /**
     * Synchronized so that concurrent callers for the same uuid get the same instance.
     */
    @Synchronized
    @Throws(AccountUnavailableException::class)
    fun getMailCommunicator(accountUuid: String): MailCommunicator {
        val account = preferences.getAccount(accountUuid) ?: throw AccountUnavailableException("Unknown account $accountUuid")
        return communicators.getOrPut(accountUuid) {
            // Each communicator gets tokens from AccountManager for that account's Android
            // account.
            MailCommunicator(AccessTokenProvider(AccountManager.get(context), account.getAndroidAccount(context)), retrofit)
        }
    }

    /** Sends a String body as it is (JSON text) instead of as a quoted JSON string. */
    private object RawJsonStringConverterFactory : Converter.Factory() {
        override fun requestBodyConverter(
            type: Type,
            parameterAnnotations: Array<out Annotation>,
            methodAnnotations: Array<out Annotation>,
            retrofit: Retrofit,
        ): Converter<*, RequestBody>? =
            if (type == String::class.java) {
                // For example, the String {"a":1} is sent as those bytes and not re-encoded as a
                // quoted JSON string.
                Converter<String, RequestBody> { it.toRequestBody("application/json; charset=UTF-8".toMediaType()) }
            } else {
                // Null makes Retrofit try the next factory, Jackson here.
                null
            }
    }
}
