/*
 * Stores a mail's attachment rows in the Room database, converts them for the UI, and downloads
 * attachment previews into the app cache directory. Most methods make one DAO call through the
 * lazily resolved database and map the entities with AttachmentConverter, or
 * MailListAttachmentConverter for mail list items, tagging them with the given account id. To
 * fetch a preview, downloadAttachmentPdfPreview moves to the IO dispatcher and reuses a cached
 * file named after the attachment id. If there is none, downloadPreviewFile looks up the account,
 * the attachment row and its mail row, then writes the response body to that file. The file
 * endings that can be previewed live in a private SharedPreferences file, with a built-in fallback
 * set until storeAttachmentPreviewSupportedFileTypes writes one.
 */
package com.meltarix.portal.database.repositories

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.core.content.edit
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.AttachmentEntity
import com.meltarix.portal.commands.mail.rest.MailViewAttachmentNetworkExecutor
import com.meltarix.portal.database.providers.clients.MailListAttachmentConverter
import com.meltarix.portal.event.PublicKeyAttachmentEvent
import com.meltarix.portal.mail.maillist.ui.MailListAttachmentView
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.repository.BaseRepository
import com.meltarix.portal.tracking.TrackingModulePlugin
import com.meltarix.portal.ui.attachment.Attachment
import com.meltarix.portal.ui.attachment.AttachmentConverter
import com.meltarix.portal.ui.attachment.preview.PgpKeyImport
import dagger.Lazy
import dagger.Reusable
import io.reactivex.Observable
import java.io.File
import java.io.InputStream
import java.util.Locale
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

@Reusable
class AttachmentRepository(
    private val context: Context,
    private val mailDatabase: Lazy<MailDatabase>,
    private val mailCommunicatorProvider: MailCommunicatorProvider,
    private val preferences: Preferences,
    private val attachmentNetworkExecutor: MailViewAttachmentNetworkExecutor,
    private val pgpKeyImport: PgpKeyImport,
    private val ioDispatcher: CoroutineDispatcher,
    private val trackerModulePlugin: TrackingModulePlugin,
) : BaseRepository(mailDatabase) {

    /**
     * Used by isPreviewSupported only while no list has been stored under TYPE_LIST.
     */
    private val supportedExtensionsFallback =
        setOf("doc", "docx", "odt", "rtf", "txt", "xls", "xlsx", "ods", "ppt", "pptx", "odp")
    /**
     * The preferences file is opened on first use, not when the repository is built.
     */
    private val fileTypeSharedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences(TYPE_PREFS, Context.MODE_PRIVATE)
    }

    /**
     * Returns the written file's path, or null if the account is unknown, the attachment or its
     * mail row is missing, the response is not successful, or anything throws. On an exception the
     * partly written file is deleted, so a later call does not mistake a truncated file for a
     * cached preview.
     */
    private fun downloadPreviewFile(accountId: Long, attachmentId: Long, previewTempFile: File): String? {
        preferences.getAccount(accountId)?.let { account ->
            try {
                val mailCommunicator = mailCommunicatorProvider.getMailCommunicator(account.uuid)

                val attachmentEntity = mailDatabase.get().attachmentDao().getAttachment(attachmentId)
                val mailEntity = attachmentEntity?.let { mailDatabase.get().mailDao().getMail(it.mailId) }

                if (attachmentEntity != null && mailEntity != null) {
                    // Only the last path segment of each stored URI is sent, so a URI ending in
                    // "/attachments/abc" sends "abc". A URI with no segments sends an empty
                    // string.
                    val attachmentUuid = Uri.parse(attachmentEntity.uri).lastPathSegment ?: ""
                    val remoteMailId = Uri.parse(mailEntity.remoteMailUid).lastPathSegment ?: ""

                    val trackingInfo = trackerModulePlugin.getTrackingAccountInfo(account.id)
                    // Tracking counts as not allowed when the tracking info or its permissions are
                    // missing. In that case the hashed account id is replaced by an empty string
                    // in the request.
                    val isTrackingAllowed = trackingInfo?.trackingPermissions?.isBrainTrackingAllowed ?: false

                    val response = mailCommunicator.downloadAttachmentPreview(
                        remoteMailId,
                        attachmentUuid,
                        if (isTrackingAllowed) account.hashedAccountId else "",
                        isTrackingAllowed,
                    )

                    if (response.isSuccessful) {
                        // A null body on a successful response throws here and is handled by the
                        // catch below. use closes the body after the copy.
                        response.body()!!.use { copyInputStreamToFile(previewTempFile, it.byteStream()) }
                        return previewTempFile.path
                    }
                }
            } catch (e: Exception) {
                previewTempFile.delete()
            }
        }
        return null
    }

    private fun copyInputStreamToFile(previewTempFile: File, inputStream: InputStream) {
        // outputStream() overwrites any existing content, and use closes the stream even if the
        // copy fails.
        previewTempFile.outputStream().use {
            inputStream.copyTo(it)
        }
    }

    /**
     * Replaces the whole stored set rather than merging with it. Duplicate entries collapse
     * through toSet.
     */
    fun storeAttachmentPreviewSupportedFileTypes(supportedTypes: List<String>) {
        fileTypeSharedPreferences.edit {
            putStringSet(TYPE_LIST, supportedTypes.toSet())
        }
    }

    fun addAttachment(
        attachmentUri: String?,
        attachmentTempUri: String?,
        mailId: Long,
        name: String?,
        contentType: String?,
        size: Long,
        attachmentId: Int,
        contentDisposition: String?,
        attachmentStoreData: String?,
        status: Int,
        isInline: Boolean,
        localPathUri: String?,
        contentId: String?,
    ): Long {
        // The last argument is the negation of isInline, so it holds true for attachments that are
        // not inline. A null contentType or attachmentUri is stored as an empty string.
        val attachmentEntity = AttachmentEntity(
            0L,
            mailId,
            contentType.orEmpty(),
            name,
            size,
            status,
            contentDisposition,
            localPathUri,
            attachmentTempUri,
            attachmentStoreData,
            attachmentUri.orEmpty(),
            attachmentId,
            contentId,
            !isInline,
        )
        // Returns whatever the DAO insert returns for the new row.
        return mailDatabase.get().attachmentDao().insertNonSuspend(attachmentEntity)
    }

    fun getAllAttachmentsToView(mailId: Long, accountId: Long): List<Attachment> {
        val allAttachments = mailDatabase.get().attachmentDao().getAttachments(mailId)
        return allAttachments.map { AttachmentConverter.fromAttachmentEntity(it, accountId) }
    }

    fun getAllNonInlineAttachmentsToView(mailId: Long, accountId: Long): List<Attachment> {
        val allAttachments =
            mailDatabase.get().attachmentDao().getAllNonInlineAttachments(mailId)
        return allAttachments.map { AttachmentConverter.fromAttachmentEntity(it, accountId) }
    }

    /**
     * Wraps the single id in a list to reuse the batch delete.
     */
    fun removeAllAttachments(mailId: Long) {
        mailDatabase.get().attachmentDao().deleteAttachmentsByMailIds(listOf(mailId))
    }

    fun removeAllAttachments() {
        mailDatabase.get().attachmentDao().deleteAll()
    }

    /**
     * Looks up the local attachment id from a mail id plus the attachment id used by the REST
     * interface.
     */
    fun getAttachmentIdForMail(mailId: Long, restAttachmentId: Long): Long {
        return mailDatabase.get().attachmentDao().getAttachmentId(mailId, restAttachmentId)
    }

    fun getAttachmentByCid(mailId: Long, contentId: String, accountId: Long): Attachment? {
        return mailDatabase.get().attachmentDao().getAttachmentForContentId(mailId, contentId)
            ?.let { AttachmentConverter.fromAttachmentEntity(it, accountId) }
    }

    fun getNonInlineAttachmentsCount(mailId: Long): Int {
        return mailDatabase.get().attachmentDao().getNonInlineAttachmentsCount(mailId)
    }

    fun updateAttachmentURI(mailId: Long, attachmentPrimaryId: Long, remoteAttachmentUri: String) {
        mailDatabase.get().attachmentDao().updateAttachmentURI(mailId, attachmentPrimaryId, remoteAttachmentUri)
    }

    fun updateAttachmentLocalPathURI(id: Long, status: Int, attachmentPath: String?): Int {
        return mailDatabase.get().attachmentDao().updateAttachmentLocalPathURI(id, status, attachmentPath)
    }

    fun updateAttachmentStatusById(id: Long, status: Int): Int {
        return mailDatabase.get().attachmentDao().updateAttachmentStatusById(id, status)
    }

    /** Null while the attachment is not downloaded. */
    fun getAttachmentLocalPathUri(id: Long): Uri? {
        // The stored string is parsed into a Uri. A null column stays null.
        return mailDatabase.get().attachmentDao().getAttachmentLocalPathUri(id)?.let(Uri::parse)
    }

    fun getInlineAttachmentLocalPathUri(mailId: Long, contentId: String): String? {
        return mailDatabase.get().attachmentDao().getInlineAttachmentLocalPathUri(mailId, contentId)
    }

    /**
     * Only non-inline attachments are turned into mail list items, and the Context is passed on to
     * the converter.
     */
    fun getMailListAttachmentItems(mailId: Long): List<MailListAttachmentView.DataItem> {
        val allAttachments = mailDatabase.get().attachmentDao().getAllNonInlineAttachments(mailId)
        return allAttachments.map {
            MailListAttachmentConverter.createFromAttachmentEntity(context, it)
        }
    }

    /**
     * An existing cache file is returned without any network call and without checking its age. A
     * file left behind by a failed write is removed in downloadPreviewFile, so it is not reused.
     */
    suspend fun downloadAttachmentPdfPreview(attachmentId: Long, accountId: Long): String? {
        return withContext(ioDispatcher) {
            val previewTempFile = getFileForPreview(attachmentId)
            if (previewTempFile.exists()) {
                previewTempFile.path
            } else {
                downloadPreviewFile(accountId, attachmentId, previewTempFile)
            }
        }
    }

    /**
     * For example, id 42 maps to cacheDir/attachment_preview_42.temp. Each attachment id therefore
     * has exactly one preview file.
     */
    private fun getFileForPreview(id: Long): File {
        return File(context.cacheDir, "${PREVIEW_TEMP_FILE_PREFIX}${id}${PREVIEW_TEMP_FILE_POSTFIX}")
    }

    fun getSaveToCloudObservable(mailId: Long, attachmentUri: String, accountId: Long): Observable<String> {
        // fromCallable defers the network request until subscription and runs it on the
        // subscriber's scheduler. Each subscription repeats the request.
        return Observable.fromCallable {
            attachmentNetworkExecutor.getCloudUploadUrlForAttachment(mailId, attachmentUri, accountId)
        }
    }

    fun getAttachments(mailId: Long, accountId: Long): List<Attachment> {
        val attachmentsList: List<AttachmentEntity> =
            mailDatabase.get().attachmentDao().getAttachments(mailId)
        return attachmentsList.map {
            AttachmentConverter.fromAttachmentEntity(it, accountId)
        }
    }

    fun getAttachment(attachmentId: Long, accountId: Long): Attachment? {
        return mailDatabase.get().attachmentDao().getAttachment(attachmentId)
            ?.let { AttachmentConverter.fromAttachmentEntity(it, accountId) }
    }


    fun getAllInlineAttachments(mailId: Long, accountId: Long): List<Attachment> {
        val allAttachments =
            mailDatabase.get().attachmentDao().getAllInlineAttachments(mailId)
        return allAttachments.map { AttachmentConverter.fromAttachmentEntity(it, accountId) }
    }

    /**
     * Once a list is stored it replaces the fallback entirely. The check is an exact,
     * case-sensitive match, so the ending must be given in the stored form, for example "docx" and
     * not ".DOCX".
     */
    fun isPreviewSupported(fileEnding: String) = fileTypeSharedPreferences.getStringSet(TYPE_LIST, supportedExtensionsFallback)?.contains(fileEnding) ?: false

    /**
     * The content type is compared ignoring case, and the name is lowercased before the suffix
     * test. For example, "TEXT/PLAIN" with "Key.ASC" gives true, while "application/octet-stream"
     * with "key.asc" gives false.
     */
    fun isAttachmentPublicKeyFile(contentType: String, fileName: String): Boolean {
        return (
            contentType.equals("text/plain", ignoreCase = true) ||
                contentType.equals("application/pgp-keys", ignoreCase = true)
            ) &&
            fileName.lowercase(Locale.getDefault()).endsWith(".asc")
    }

    fun triggerPgpKeyImport(attachment: Attachment): Observable<PublicKeyAttachmentEvent> {
        return pgpKeyImport.triggerPgpKeyImport(attachment)
    }

    fun deleteAttachmentsByMailIds(mailIds: List<Long>) {
        // chunked with a transform runs one DAO delete per group of up to DELETE_CHUNK_SIZE ids.
        // For example, 2000 ids become deletes of 950, 950 and 100. This keeps each statement's
        // bound id list under SQLite's 999-parameter default limit in older releases.
        mailIds.chunked(DELETE_CHUNK_SIZE) {
            mailDatabase.get().attachmentDao().deleteAttachmentsByMailIds(it)
        }
    }

    companion object {
        private const val TYPE_PREFS = "file_type_prefs"
        private const val TYPE_LIST = "type_list"
        private const val DELETE_CHUNK_SIZE = 950

        /**
         * The prefix and postfix are shared only with getFileForPreview, which builds the cache
         * file name from them.
         */
        private const val PREVIEW_TEMP_FILE_PREFIX = "attachment_preview_"
        private const val PREVIEW_TEMP_FILE_POSTFIX = ".temp"
    }
}
