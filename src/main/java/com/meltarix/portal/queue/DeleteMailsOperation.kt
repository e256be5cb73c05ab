package com.meltarix.portal.queue

import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.operationqueue.Operation
import com.meltarix.portal.android.mail.operationqueue.OperationType
import com.meltarix.portal.network.MailCommunicatorProvider

/** What a delete stores: the account and the remote uids of its mails. */
data class DeleteMailsData(val accountUuid: String, val mailUris: List<String>)

/** Moves the account's mails to the server's trash. */
class DeleteMailsOperation(
    data: DeleteMailsData,
    private val mailCommunicatorProvider: MailCommunicatorProvider,
) : Operation<DeleteMailsData>(OperationType.DELETE, data) {

    override fun execute() {
        val communicator = mailCommunicatorProvider.getMailCommunicator(data.accountUuid)
        val response = communicator.mailRestInterface.deleteMessages(communicator.getAuthorization(), data.mailUris, true).execute()
        response.body()?.close()
        if (!response.isSuccessful) throw RequestException(response.code(), "Delete request failed")
    }
}
