package com.meltarix.portal.ui.maildetails

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.database.repositories.MailRepository
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.model.Folder
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.smartinbox.SmartHeaderType
import de.web.mobile.android.mail.R
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * An opened mail: its sender and subject, the smart inbox header of its category and its text
 * body, fetched from the mail server once and stored. Opening marks the mail read.
 */
class MailDetailsActivity : AppCompatActivity() {

    @Inject lateinit var mailDatabase: MailDatabase
    @Inject lateinit var mailRepository: MailRepository
    @Inject lateinit var mailCommunicatorProvider: MailCommunicatorProvider
    @Inject lateinit var virtualFolderProvider: VirtualFolderProvider
    @Inject lateinit var smartInboxViewFragmentFactory: SmartInboxViewFragmentFactory
    @Inject lateinit var backgroundDispatcher: CoroutineDispatcher

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ComponentProvider.getApplicationComponent().inject(this)
        setContentView(R.layout.activity_mail_details)
        val mailId = intent.getLongExtra(EXTRA_MAIL_ID, -1)
        val callingFolder = Folder(intent.getLongExtra(EXTRA_FOLDER_ID, -1), intent.getBooleanExtra(EXTRA_FOLDER_IS_VIRTUAL, false))
        lifecycleScope.launch {
            val mail = withContext(backgroundDispatcher) { mailDatabase.mailDao().getMail(mailId) } ?: return@launch finish()
            findViewById<TextView>(R.id.mail_details_sender).text = mail.sender
            findViewById<TextView>(R.id.mail_details_subject).text = mail.subject
            val header = withContext(backgroundDispatcher) {
                mailRepository.updateMailUnread(listOf(mailId), false)
                val item = MailViewItem(mail.accountId, Folder(mail.folderId, false), mail.id, mail.remoteUid, mail.from, null, smartHeaderType(mail))
                smartInboxViewFragmentFactory.createFragment(SmartHeaderFragmentData(item, false, null, true), callingFolder)
            }
            if (header != null && savedInstanceState == null) {
                supportFragmentManager.beginTransaction().replace(R.id.mail_details_header, header).commit()
            }
            findViewById<TextView>(R.id.mail_details_body).text = mail.textBody ?: withContext(backgroundDispatcher) { fetchTextBody(mail) }
        }
    }

    /** The category of the account's smart inbox folder that holds the mail, else NONE. */
    private fun smartHeaderType(mail: MailEntity): SmartHeaderType {
        val virtualFolderIds = mailDatabase.mailVirtualFolderXRefDao().getXrefsForMail(mail.id).map { it.virtualFolderId }
        return HEADER_TYPES.entries.firstOrNull { (folderType, _) ->
            virtualFolderProvider.getVirtualFolderByFolderType(mail.accountId, folderType).folderId in virtualFolderIds
        }?.value ?: SmartHeaderType.NONE
    }

    /** The text body from the mail server, stored with the mail; null when it could not be had. */
    private fun fetchTextBody(mail: MailEntity): String? = try {
        val communicator = mailCommunicatorProvider.getMailCommunicator(mail.accountUid)
        communicator.mailRestInterface.getFullTextBody(communicator.getAuthorization(), null, null, mail.remoteUid).execute()
            .body()?.use { it.string() }
            ?.also { mailRepository.updatePreviewText(mail.id, it, it.take(PREVIEW_LENGTH), PREVIEW_STATUS_LOADED) }
    } catch (e: Exception) {
        Timber.w(e, "Body of mail %d not loaded", mail.id)
        null
    }

    companion object {
        private const val EXTRA_MAIL_ID = "mailId"
        private const val EXTRA_FOLDER_ID = "folderId"
        private const val EXTRA_FOLDER_IS_VIRTUAL = "folderIsVirtual"
        private const val PREVIEW_LENGTH = 200
        private const val PREVIEW_STATUS_LOADED = 1
        private val HEADER_TYPES = mapOf(10 to SmartHeaderType.NEWSLETTER, 14 to SmartHeaderType.SOCIAL_MEDIA, 17 to SmartHeaderType.CONTRACT)

        /** Opens the mail, shown from the list of [callingFolder]. */
        fun newIntent(context: Context, mailId: Long, callingFolder: Folder): Intent =
            Intent(context, MailDetailsActivity::class.java)
                .putExtra(EXTRA_MAIL_ID, mailId)
                .putExtra(EXTRA_FOLDER_ID, callingFolder.folderId)
                .putExtra(EXTRA_FOLDER_IS_VIRTUAL, callingFolder.isVirtual)
    }
}
