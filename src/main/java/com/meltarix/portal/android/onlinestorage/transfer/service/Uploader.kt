/*
 * Drains the upload queue one item at a time. It takes the oldest pending upload, reads the local
 * file in full, and sends it to the target folder under the item's name. It then records the item
 * as done, quota-failed or failed. The notification getters feed the owning worker's foreground
 * notification, and the text recounts pending uploads on each call.
 */
package com.meltarix.portal.android.onlinestorage.transfer.service

import android.content.Context
import android.net.Uri
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.network.CloudApi
import com.meltarix.portal.android.onlinestorage.network.CloudApiException
import com.meltarix.portal.android.onlinestorage.transfer.TransferQueueHelper
import com.meltarix.portal.android.onlinestorage.transfer.db.TransferItem
import javax.inject.Inject
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber

/**
 * Uploads the pending items of the transfer queue. An upload the server refuses for the quota is
 * marked so; it is not retried.
 */
class Uploader @Inject constructor(
    private val context: Context,
    private val transferQueueHelper: TransferQueueHelper,
    private val cloudApi: CloudApi
) {
    /**
     * Kept distinct from the downloader's id 4201.
     */
    fun getForegroundNotificationId(): Int = 4202

    fun getNotificationTitle(): String = context.getString(R.string.cloud_transfer_upload_title)

    fun getNotificationText(): String =
        context.getString(R.string.cloud_transfer_remaining_text, transferQueueHelper.countPending(TransferItem.TYPE_UPLOAD))

    /** Works through the pending uploads until none is left or the worker is stopped. */
    fun executePendingUploads(callback: WorkerStoppedCallback) {
        // The stop flag is checked only between items, so an upload already started always
        // completes or fails first.
        while (!callback.isStopped()) {
            val item = transferQueueHelper.takeNext(TransferItem.TYPE_UPLOAD) ?: break
            val state = try {
                // The whole file is held in memory before sending. A null stream throws at !! and
                // the item fails.
                val bytes = context.contentResolver.openInputStream(Uri.parse(item.uri))!!.use { it.readBytes() }
                cloudApi.upload(item.account(), item.shareContext(), item.remote, item.name, bytes.toRequestBody())
                TransferItem.STATE_DONE
            } catch (e: Exception) {
                Timber.e(e, "Upload of %s failed", item.name)
                // Only a server quota refusal gets its own state, which retryFailedTransfers
                // leaves untouched. Any other error, such as an unreadable uri, becomes plain
                // failed and can be retried.
                if (e is CloudApiException && e.isQuotaExceeded) TransferItem.STATE_FAILED_QUOTA_EXCEEDED else TransferItem.STATE_FAILED
            }
            transferQueueHelper.finish(item, state)
        }
    }
}
