/*
 * Answers the system documents UI using the app component. queryRoots offers one root, and both
 * queries list the account's files from the cloud API as flat children of that root. openDocument
 * copies a file into the cache before returning a read-only descriptor. Every query and open goes
 * to the network. Document ids are split at the first slash.
 */
package com.meltarix.portal.android.onlinestorage.documentsprovider

import android.database.Cursor
import android.database.MatrixCursor
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract.Document
import android.provider.DocumentsContract.Root
import android.provider.DocumentsProvider
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import java.io.File
import java.io.FileNotFoundException

/**
 * Offers the cloud to other apps through the system's documents UI: the selected cloud account's
 * root (document id: the account id) with the account's files (document id: `account/file`).
 * Opening a file downloads it. [CloudDocumentsProviderEnabler] switches this component on and off.
 */
class CloudDocumentsProvider : DocumentsProvider() {
    /**
     * Fetched on every use. onCreate touches nothing, so the component is first needed at query
     * time.
     */
    private val component get() = ComponentProvider.getApplicationComponent()

    override fun onCreate(): Boolean = true

    override fun queryRoots(projection: Array<String>?): Cursor {
        val cursor = MatrixCursor(projection ?: ROOT_COLUMNS)
        // With no selected account the cursor stays empty, so no root is shown. Otherwise the root
        // id and the document id are both the account id.
        val accountId = component.onlineStorageAccountManager.getSelectedAccount()?.accountId?.id ?: return cursor
        cursor.newRow()
            .add(Root.COLUMN_ROOT_ID, accountId)
            .add(Root.COLUMN_DOCUMENT_ID, accountId)
            .add(Root.COLUMN_TITLE, context!!.getString(R.string.cloud_drawer_logo_text))
            .add(Root.COLUMN_ICON, R.drawable.cloud_notification_icon)
            .add(Root.COLUMN_FLAGS, 0)
        return cursor
    }

    override fun queryDocument(documentId: String, projection: Array<String>?): Cursor {
        val cursor = MatrixCursor(projection ?: DOCUMENT_COLUMNS)
        // For "acc/f1" this gives "acc". An id without a slash comes back unchanged, and that
        // marks the root.
        val accountId = documentId.substringBefore('/')
        if (accountId == documentId) {
            cursor.newRow()
                .add(Document.COLUMN_DOCUMENT_ID, documentId)
                .add(Document.COLUMN_DISPLAY_NAME, context!!.getString(R.string.cloud_drawer_item_root))
                .add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR)
                .add(Document.COLUMN_FLAGS, 0)
        } else {
            // Lists every file of the account and matches on the part after the slash. An unknown
            // id throws FileNotFoundException, which the overridden method declares.
            val file = files(accountId).find { it.id == documentId.substringAfter('/') } ?: throw FileNotFoundException(documentId)
            addFile(cursor, accountId, file)
        }
        return cursor
    }

    override fun queryChildDocuments(parentDocumentId: String, projection: Array<String>?, sortOrder: String?): Cursor {
        val cursor = MatrixCursor(projection ?: DOCUMENT_COLUMNS)
        // Each file becomes a child of the parent id, which is treated as the account id. For
        // example, parent "acc" and file id "f1" give the child id "acc/f1".
        files(parentDocumentId).forEach { addFile(cursor, parentDocumentId, it) }
        return cursor
    }

    override fun openDocument(documentId: String, mode: String, signal: CancellationSignal?): ParcelFileDescriptor {
        // For "acc/f1" the copy is written to cacheDir/documents/acc/f1, and mkdirs creates
        // documents/acc first.
        val file = File(context!!.cacheDir, "documents/$documentId").apply { parentFile!!.mkdirs() }
        // Downloads synchronously and overwrites any earlier copy. The use block closes the
        // response once the body has been copied.
        component.cloudApi.download(AccountId(documentId.substringBefore('/')), null, documentId.substringAfter('/')).use { response ->
            file.outputStream().use { response.body!!.byteStream().copyTo(it) }
        }
        // The cached copy is opened read-only.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    private fun files(accountId: String): List<Resource> = component.cloudApi.listFiles(AccountId(accountId))

    private fun addFile(cursor: MatrixCursor, accountId: String, file: Resource) {
        // Every file row gets the generic binary MIME type and no flags.
        cursor.newRow()
            .add(Document.COLUMN_DOCUMENT_ID, "$accountId/${file.id}")
            .add(Document.COLUMN_DISPLAY_NAME, file.name)
            .add(Document.COLUMN_SIZE, file.size)
            .add(Document.COLUMN_MIME_TYPE, MIME_TYPE_FILE)
            .add(Document.COLUMN_FLAGS, 0)
    }

    companion object {
        private const val MIME_TYPE_FILE = "application/octet-stream"
        /**
         * These are the default columns used when the caller passes no projection.
         */
        private val ROOT_COLUMNS =
            arrayOf(Root.COLUMN_ROOT_ID, Root.COLUMN_DOCUMENT_ID, Root.COLUMN_TITLE, Root.COLUMN_ICON, Root.COLUMN_FLAGS)
        private val DOCUMENT_COLUMNS = arrayOf(
            Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME, Document.COLUMN_SIZE, Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS
        )
    }
}
