package com.meltarix.portal.commands.mail.rest

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.network.MailCommunicatorProvider
import javax.inject.Inject

/** Network steps of the mail view's attachment actions. */
class MailViewAttachmentNetworkExecutor @Inject constructor(
    private val preferences: Preferences,
    private val mailCommunicatorProvider: MailCommunicatorProvider,
) {
    /** The absolute URL on the account's mail server from which the cloud uploads the attachment. */
    fun getCloudUploadUrlForAttachment(mailId: Long, attachmentUri: String, accountId: Long): String {
        val account = checkNotNull(preferences.getAccount(accountId)) { "no account $accountId for mail $mailId" }
        return mailCommunicatorProvider.getMailCommunicator(account.uuid).resolveUrl(attachmentUri)
    }
}
