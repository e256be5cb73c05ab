/*
 * Marks the account's mails read with a single batch request. The operation's data is kept by the
 * queue, and execute builds the JSON body, sends it with the account's authorization and throws on
 * a failed status, so the queue leaves the operation stored.
 */
package com.meltarix.portal.queue

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.operationqueue.Operation
import com.meltarix.portal.android.mail.operationqueue.OperationType
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.network.interfaces.MailRetrofitRestInterface
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/** What marking mails read stores: the account and the remote uids of its mails. */
data class MarkMailsReadData(val accountUuid: String, val mailUris: List<String>)

/** Sets the seen flag of the account's mails on the server. */
class MarkMailsReadOperation(
    data: MarkMailsReadData,
    private val mailCommunicatorProvider: MailCommunicatorProvider,
) : Operation<MarkMailsReadData>(OperationType.MARK_READ, data) {

    /**
     * Blocks on the network call, so it runs on the queue's thread.
     */
    override fun execute() {
        val communicator = mailCommunicatorProvider.getMailCommunicator(data.accountUuid)
        // E.g. uris ["u1","u2"] give {"mailURIs":["u1","u2"],"seen":true}, sent with the batch
        // update content type.
        val body = jacksonObjectMapper().writeValueAsString(mapOf("mailURIs" to data.mailUris, "seen" to true))
            .toRequestBody(MailRetrofitRestInterface.MAIL_BATCH_UPDATE_V2_CONTENT_TYPE_HEADER.toMediaType())
        val response = communicator.mailRestInterface.setFlagOnMessages(communicator.getAuthorization(), body).execute()
        // Closing the body frees the OkHttp connection, and this happens before the status check,
        // on failure too.
        response.body()?.close()
        // The exception carries the HTTP status and keeps the operation for the next resume.
        if (!response.isSuccessful) throw RequestException(response.code(), "Seen flag request failed")
    }
}
