package com.meltarix.portal.android.onlinestorage.transfer

import android.content.Context
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareContextWithPin
import com.meltarix.portal.android.onlinestorage.transfer.db.TransferDao
import com.meltarix.portal.android.onlinestorage.transfer.db.TransferItem
import com.meltarix.portal.android.onlinestorage.transfer.db.TransferItem.Companion.STATE_DONE
import com.meltarix.portal.android.onlinestorage.transfer.db.TransferItem.Companion.STATE_FAILED
import com.meltarix.portal.android.onlinestorage.transfer.db.TransferItem.Companion.STATE_FAILED_QUOTA_EXCEEDED
import com.meltarix.portal.android.onlinestorage.transfer.db.TransferItem.Companion.STATE_PENDING
import com.meltarix.portal.android.onlinestorage.transfer.db.TransferItem.Companion.STATE_RUNNING
import com.meltarix.portal.android.onlinestorage.transfer.db.TransferItem.Companion.TYPE_DOWNLOAD
import com.meltarix.portal.android.onlinestorage.transfer.db.TransferItem.Companion.TYPE_UPLOAD
import com.meltarix.portal.android.onlinestorage.transfer.service.DownloadWorker
import com.meltarix.portal.android.onlinestorage.transfer.service.UploadWorker
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The transfer queue (a database table): items are offered, then the upload and download workers
 * take the pending ones one by one.
 */
@Singleton
class TransferQueueHelper @Inject constructor(private val context: Context, private val dao: TransferDao) {

    /** Resets the progress of unfinished items; items left running by a stopped process become pending. */
    fun clearProgressInQueue() {
        dao.moveState(STATE_RUNNING, STATE_PENDING)
        dao.clearProgress(STATE_DONE)
    }

    fun hasQuotaExceededFailedItem(): Boolean = dao.countInState(STATE_FAILED_QUOTA_EXCEEDED) > 0

    /** Starts the worker of each kind that has pending items. */
    fun startTransfers() {
        if (dao.count(TYPE_UPLOAD, STATE_PENDING) > 0) UploadWorker.InstantEnqueuer(context).enqueue()
        if (dao.count(TYPE_DOWNLOAD, STATE_PENDING) > 0) DownloadWorker.InstantEnqueuer(context).enqueue()
    }

    /** Queues a download, unless the same file of the account is already waiting or running. */
    fun offerDownloadItem(accountId: AccountId, resource: Resource, shareContextAndPin: ExternalShareContextWithPin?) {
        if (dao.countQueued(TYPE_DOWNLOAD, accountId.id, resource.id, listOf(STATE_PENDING, STATE_RUNNING)) > 0) return
        dao.insert(
            TransferItem(
                type = TYPE_DOWNLOAD, accountId = accountId.id, remote = resource.id, name = resource.name, uri = null,
                size = resource.size, shareId = shareContextAndPin?.shareId, sharePin = shareContextAndPin?.pin
            )
        )
    }

    fun offerUploadItem(
        accountId: AccountId,
        parentResource: String,
        source: Source,
        displayName: String,
        size: Long,
        shareContextAndPin: ExternalShareContextWithPin?
    ) {
        dao.insert(
            TransferItem(
                type = TYPE_UPLOAD, accountId = accountId.id, remote = parentResource, name = displayName,
                uri = source.uri.toString(), size = size, shareId = shareContextAndPin?.shareId, sharePin = shareContextAndPin?.pin
            )
        )
    }

    /** Takes the next pending item of the type and marks it running; null when none is left. */
    @Synchronized
    fun takeNext(type: Int): TransferItem? =
        dao.first(type, STATE_PENDING)?.also { dao.update(it.id, STATE_RUNNING, 0) }

    fun countPending(type: Int): Int = dao.count(type, STATE_PENDING)

    fun finish(item: TransferItem, state: Int) {
        dao.update(item.id, state, if (state == STATE_DONE) item.size else 0)
    }

    /** Puts failed transfers back into the queue; uploads over quota stay failed. */
    fun retryFailedTransfers() {
        dao.moveState(STATE_FAILED, STATE_PENDING)
    }
}
