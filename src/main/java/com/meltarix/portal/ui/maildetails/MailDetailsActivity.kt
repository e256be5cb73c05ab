/*
 * Turns the intent built by newIntent into a filled screen inside one lifecycle coroutine, in a
 * fixed order: load the mail, set sender and subject, mark it read and build the header, list the
 * attachments, then set the body. Every database and network call runs inside
 * withContext(backgroundDispatcher), and every view update runs back on the lifecycle scope.
 * Attachments and the text body are asked of the server only when the database lacks them, and the
 * results are written back through the repositories, so later openings read them locally. The read
 * state reaches the server through MailOperationQueue, not a direct request. Each attachment tap
 * starts its own coroutine that ends in another app opening a cache file through FileProvider.
 */
package com.meltarix.portal.ui.maildetails

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.database.repositories.AttachmentRepository
import com.meltarix.portal.database.repositories.MailRepository
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.model.Folder
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.queue.MailOperationFactory
import com.meltarix.portal.queue.MailOperationQueue
import com.meltarix.portal.smartinbox.SmartHeaderType
import com.meltarix.portal.ui.attachment.Attachment
import de.web.mobile.android.mail.R
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * An opened mail: its sender and subject, the smart inbox header of its category, its attachments
 * and its text body, fetched from the mail server once and stored. Opening marks the mail read, on
 * the server too; tapping an attachment downloads and opens it (or its PDF preview).
 */
class MailDetailsActivity : AppCompatActivity() {

    /**
     * These lateinit fields are set by the inject call in onCreate; reading any of them before
     * that throws UninitializedPropertyAccessException.
     */
    @Inject lateinit var mailDatabase: MailDatabase
    @Inject lateinit var mailRepository: MailRepository
    @Inject lateinit var mailCommunicatorProvider: MailCommunicatorProvider
    @Inject lateinit var virtualFolderProvider: VirtualFolderProvider
    @Inject lateinit var smartInboxViewFragmentFactory: SmartInboxViewFragmentFactory
    @Inject lateinit var backgroundDispatcher: CoroutineDispatcher
    @Inject lateinit var attachmentRepository: AttachmentRepository
    @Inject lateinit var mailOperationQueue: MailOperationQueue
    @Inject lateinit var mailOperationFactory: MailOperationFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This call must come before any use of the injected fields, so it precedes the coroutine
        // and the click listeners.
        ComponentProvider.getApplicationComponent().inject(this)
        setContentView(R.layout.activity_mail_details)
        // A missing extra gives -1, which is looked up like any other id; when no mail is found,
        // the activity finishes.
        val mailId = intent.getLongExtra(EXTRA_MAIL_ID, -1)
        // Used only to build the smart header; without extras it is Folder(-1, false).
        val callingFolder = Folder(intent.getLongExtra(EXTRA_FOLDER_ID, -1), intent.getBooleanExtra(EXTRA_FOLDER_IS_VIRTUAL, false))
        lifecycleScope.launch {
            // finish() returns Unit, so the coroutine ends right after closing the screen, with no
            // view set.
            val mail = withContext(backgroundDispatcher) { mailDatabase.mailDao().getMail(mailId) } ?: return@launch finish()
            findViewById<TextView>(R.id.mail_details_sender).text = mail.sender
            findViewById<TextView>(R.id.mail_details_subject).text = mail.subject
            val header = withContext(backgroundDispatcher) {
                // `mail` was read before this update, so its isUnread still shows the state before
                // opening. The server operation below is therefore queued only for a mail that was
                // unread, while the local write happens every time.
                mailRepository.updateMailUnread(listOf(mailId), false)
                if (mail.isUnread) mailOperationQueue.enqueue(mailOperationFactory.createMarkReadOperation(mail.accountUid, listOf(mail.remoteUid)))
                // The mail's own folder is always passed as non-virtual. No unsubscribe URI is
                // known here, and smartHeaderType queries the database, which is why this runs in
                // the background block.
                val item = MailViewItem(mail.accountId, Folder(mail.folderId, false), mail.id, mail.remoteUid, mail.from, null, smartHeaderType(mail))
                // No onboarding and no smart-actions JSON are given. The factory may return null,
                // which is checked below.
                smartInboxViewFragmentFactory.createFragment(SmartHeaderFragmentData(item, false, null, true), callingFolder)
            }
            // On recreation the fragment manager restores the header it already holds, so a new
            // one is put in only on first creation.
            if (header != null && savedInstanceState == null) {
                supportFragmentManager.beginTransaction().replace(R.id.mail_details_header, header).commit()
            }
            showAttachments(mail)
            // When the stored body is null and the fetch fails too, the TextView is given null and
            // shows nothing.
            findViewById<TextView>(R.id.mail_details_body).text = mail.textBody ?: withContext(backgroundDispatcher) { fetchTextBody(mail) }
        }
    }

    /** Lists the mail's attachments (stored once from the server's metadata of the mail), each opened by a tap. */
    private suspend fun showAttachments(mail: MailEntity) {
        // Stored rows win. A mail whose metadata lists no attachments stores none, so each opening
        // of it asks the server again.
        val items = withContext(backgroundDispatcher) {
            if (attachmentRepository.getAttachments(mail.id, mail.accountId).isEmpty()) fetchAttachments(mail)
            attachmentRepository.getMailListAttachmentItems(mail.id)
        }
        val list = findViewById<LinearLayout>(R.id.mail_details_attachments)
        items.forEach { item ->
            list.addView(TextView(this).apply {
                text = getString(R.string.mail_details_attachment, item.name, item.size)
                setOnClickListener { openAttachment(mail, item.attachmentId) }
            })
        }
    }

    /**
     * The try expression is Unit either way. Any exception, whether network, parsing or database,
     * only ends in the log, and showAttachments then lists whatever rows exist.
     */
    private fun fetchAttachments(mail: MailEntity) = try {
        val communicator = mailCommunicatorProvider.getMailCommunicator(mail.accountUid)
        // A null body or a null attachment list stores nothing. Each attachment is stored with its
        // list index as position, no local path and the not-downloaded status.
        communicator.mailRestInterface.getMetaInfo(communicator.getAuthorization(), mail.remoteUid).execute().body()?.attachments.orEmpty()
            .forEachIndexed { index, it ->
                attachmentRepository.addAttachment(
                    it.uri, null, mail.id, it.name, it.contentType, it.size, index, "attachment", null, ATTACHMENT_NOT_DOWNLOADED, false, null, null,
                )
            }
    } catch (e: Exception) {
        Timber.w(e, "Attachments of mail %d not loaded", mail.id)
    }

    /** Opens the attachment with another app: its PDF preview where the server makes one for its file ending, else the file. */
    private fun openAttachment(mail: MailEntity, attachmentId: Long) = lifecycleScope.launch {
        // An attachment row that no longer exists makes the tap do nothing.
        val attachment = withContext(backgroundDispatcher) { attachmentRepository.getAttachment(attachmentId, mail.accountId) } ?: return@launch
        val (file, type) = withContext(backgroundDispatcher) {
            // The ending is the text after the last dot, or "" without a dot and for a null name.
            // For example, "report.docx" gives "docx" and "README" gives "".
            if (attachmentRepository.isPreviewSupported(attachment.name.orEmpty().substringAfterLast('.', ""))) {
                // The preview is downloaded again on every tap; a null path leaves file null.
                attachmentRepository.downloadAttachmentPdfPreview(attachment.id, mail.accountId)?.let(::File) to PDF_CONTENT_TYPE
            } else {
                // The stored string is a file Uri, so .path gives the file path. If the file was
                // removed from the cache, exists() fails and the attachment is downloaded again.
                val stored = attachmentRepository.getAttachmentLocalPathUri(attachment.id)?.path?.let(::File)?.takeIf { it.exists() }
                (stored ?: download(mail, attachment)) to attachment.contentType
            }
        }
        // A failed preview or download ends here silently.
        file ?: return@launch
        // The authority is the package name plus ".attachments" and has to match a FileProvider
        // the app declares, or getUriForFile throws. The read grant lets the receiving app open
        // the content Uri.
        startActivity(
            Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(this@MailDetailsActivity, "$packageName$FILE_PROVIDER_SUFFIX", file), type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
        )
    }

    /** Downloads the attachment into the cache and stores its local path; null when it could not be had. */
    private fun download(mail: MailEntity, attachment: Attachment): File? = try {
        val communicator = mailCommunicatorProvider.getMailCommunicator(mail.accountUid)
        val response = communicator.mailRestInterface
            .downloadAttachment(communicator.getAuthorization(), mail.remoteUid, attachment.uri, attachment.contentType).execute()
        // A non-2xx reply becomes an exception, so it takes the same null path as a network error.
        if (!response.isSuccessful) throw RequestException(response.code(), "Attachment download failed")
        // The name depends only on the attachment id, so a second download overwrites the first.
        val file = File(cacheDir, "attachment_${attachment.id}")
        // A null body throws here and is caught below. Both streams are closed by use, even on
        // failure.
        response.body()!!.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        // The local path is stored as a file Uri string, which is the form openAttachment reads
        // back through .path.
        attachmentRepository.updateAttachmentLocalPathURI(attachment.id, ATTACHMENT_DOWNLOADED, Uri.fromFile(file).toString())
        file
    } catch (e: Exception) {
        Timber.w(e, "Attachment %d not downloaded", attachment.id)
        null
    }

    /** The category of the account's smart inbox folder that holds the mail, else NONE. */
    private fun smartHeaderType(mail: MailEntity): SmartHeaderType {
        // These are the ids of every virtual folder that holds the mail.
        val virtualFolderIds = mailDatabase.mailVirtualFolderXRefDao().getXrefsForMail(mail.id).map { it.virtualFolderId }
        // For each folder type in HEADER_TYPES, the account's virtual folder of that type is
        // looked up (up to three lookups), and the first one holding the mail wins. mapOf keeps
        // insertion order, so a mail in the folders of types 14 and 17 gets SOCIAL_MEDIA.
        return HEADER_TYPES.entries.firstOrNull { (folderType, _) ->
            virtualFolderProvider.getVirtualFolderByFolderType(mail.accountId, folderType).folderId in virtualFolderIds
        }?.value ?: SmartHeaderType.NONE
    }

    /** The text body from the mail server, stored with the mail; null when it could not be had. */
    private fun fetchTextBody(mail: MailEntity): String? = try {
        val communicator = mailCommunicatorProvider.getMailCommunicator(mail.accountUid)
        // The response body is closed by use after being read. The stored preview is the first 200
        // characters, so a 500-character body stores 200 and a 50-character body stores all 50.
        communicator.mailRestInterface.getFullTextBody(communicator.getAuthorization(), null, null, mail.remoteUid).execute()
            .body()?.use { it.string() }
            ?.also { mailRepository.updatePreviewText(mail.id, it, it.take(PREVIEW_LENGTH), PREVIEW_STATUS_LOADED) }
    } catch (e: Exception) {
        // The body is not stored, so the next opening tries the server again.
        Timber.w(e, "Body of mail %d not loaded", mail.id)
        null
    }

    companion object {
        private const val EXTRA_MAIL_ID = "mailId"
        private const val EXTRA_FOLDER_ID = "folderId"
        private const val EXTRA_FOLDER_IS_VIRTUAL = "folderIsVirtual"
        private const val PREVIEW_LENGTH = 200
        private const val PREVIEW_STATUS_LOADED = 1
        private const val ATTACHMENT_NOT_DOWNLOADED = 0
        private const val ATTACHMENT_DOWNLOADED = 1
        private const val PDF_CONTENT_TYPE = "application/pdf"
        private const val FILE_PROVIDER_SUFFIX = ".attachments"
        /**
         * The keys are the folder types passed to getVirtualFolderByFolderType; their order
         * decides the header when a mail sits in more than one of these folders.
         */
        private val HEADER_TYPES = mapOf(10 to SmartHeaderType.NEWSLETTER, 14 to SmartHeaderType.SOCIAL_MEDIA, 17 to SmartHeaderType.CONTRACT)

        /** Opens the mail, shown from the list of [callingFolder]. */
        fun newIntent(context: Context, mailId: Long, callingFolder: Folder): Intent =
            Intent(context, MailDetailsActivity::class.java)
                .putExtra(EXTRA_MAIL_ID, mailId)
                .putExtra(EXTRA_FOLDER_ID, callingFolder.folderId)
                .putExtra(EXTRA_FOLDER_IS_VIRTUAL, callingFolder.isVirtual)
    }
}
