/*
 * Drains the download queue one item at a time. It takes the oldest pending download, which marks
 * it running, and streams the response into a file. It then records the item as done or failed.
 * The owning worker reads the id, title and text for its foreground notification, and the text
 * recounts pending downloads on each read.
 */
package com.meltarix.portal.android.onlinestorage.transfer.service

import android.content.Context
import android.os.Environment
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.network.CloudApi
import com.meltarix.portal.android.onlinestorage.transfer.TransferQueueHelper
import com.meltarix.portal.android.onlinestorage.transfer.db.TransferItem
import java.io.File
import javax.inject.Inject
import timber.log.Timber

/**
 * Downloads the pending items of the transfer queue into the app's downloads folder.
 */
class Downloader @Inject constructor(
    private val context: Context,
    private val transferQueueHelper: TransferQueueHelper,
    private val cloudApi: CloudApi
) {
    /**
     * Kept distinct from the uploader's id 4202.
     */
    val foregroundNotificationId: Int = 4201

    val notificationTitle: String
        get() = context.getString(R.string.cloud_transfer_download_title)

    val notificationText: String
        get() = context.getString(R.string.cloud_transfer_remaining_text, transferQueueHelper.countPending(TransferItem.TYPE_DOWNLOAD))

    /** Works through the pending downloads until none is left or the worker is stopped. */
    fun executePendingDownloads(callback: WorkerStoppedCallback) {
        // Uses app-specific external storage when it is available, and otherwise a folder in
        // internal files.
        val folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: File(context.filesDir, "downloads")
        folder.mkdirs()
        // The stop flag is checked only between items, so a started download always runs to its
        // end.
        while (!callback.isStopped()) {
            val item = transferQueueHelper.takeNext(TransferItem.TYPE_DOWNLOAD) ?: break
            val state = try {
                // File(item.name).name strips path parts so the file stays in the folder. A file
                // with the same name is overwritten, and a null body throws and fails the item.
                cloudApi.download(item.account(), item.shareContext(), item.remote).use { response ->
                    File(folder, File(item.name).name).outputStream().use { response.body!!.byteStream().copyTo(it) }
                }
                TransferItem.STATE_DONE
            } catch (e: Exception) {
                Timber.e(e, "Download of %s failed", item.name)
                TransferItem.STATE_FAILED
            }
            // Every taken item is finished here, so none stays running. A failure stores progress
            // 0.
            transferQueueHelper.finish(item, state)
        }
    }
}
