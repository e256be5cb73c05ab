/*
 * Declares Retrofit calls on paths relative to the mail REST base URL. Each takes the
 * Authorization value as a plain parameter, which MailCommunicator fills from getAuthorization and
 * executes synchronously.
 */
package com.meltarix.portal.network.interfaces

import com.meltarix.portal.android.securityverification.network.rest.body.SecurityPushBody
import com.meltarix.portal.android.securityverification.network.rest.body.UnregisterPushBody
import com.meltarix.portal.network.responses.Pac
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Streaming

/** The account calls of the mail REST API beside [MailRetrofitRestInterface]'s mail calls. */
interface MailCommunicatorRestInterface {
    /**
     * A relative path, so a base URL ending in mail/ resolves it to mail/PAC.
     */
    @GET("PAC")
    fun getPac(@Header("Authorization") authorization: String): Call<Pac>

    /**
     * SecurityPushBody is not a String, so it is serialised by the Jackson converter.
     */
    @POST("SecurityPush")
    fun registerSecurityPush(@Header("Authorization") authorization: String, @Body body: SecurityPushBody): Call<ResponseBody>

    @HTTP(method = "DELETE", path = "SecurityPush", hasBody = true)
    fun unregisterSecurityPush(@Header("Authorization") authorization: String, @Body body: UnregisterPushBody): Call<ResponseBody>

    /** A null [hashedAccountId] leaves its header out. */
    @Streaming
    @GET("Mail/{mailId}/Attachment/{attachmentId}/Preview")
    fun downloadAttachmentPreview(
        @Header("Authorization") authorization: String,
        @Path("mailId") mailId: String,
        @Path("attachmentId") attachmentId: String,
        @Header("X-UI-HASHED-ACCOUNT-ID") hashedAccountId: String?,
    ): Call<ResponseBody>
}
