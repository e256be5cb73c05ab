package com.meltarix.portal.android.onlinestorage.transfer.service

import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareContextWithPin
import com.meltarix.portal.android.onlinestorage.transfer.CancellableExecutor
import com.meltarix.portal.android.onlinestorage.transfer.CancellableRunnable

internal class BulkDownloadEnqueuer {
    companion object {
        const val TAG_DOWNLOADS = "downloads"

        /**
         * Add downloads to the queue and service them as soon as possible.
         *
         * @param executor where the method is executed
         * @param items a list of resources that you would like to download
         * @param accountId account ID to be downloaded
         * @param shareContextAndPin shares context and shares pin can be null
         */
        fun startAsyncDownloadOfExternalShare(
            executor: CancellableExecutor,
            items: Collection<Resource>,
            accountId: AccountId,
            shareContextAndPin: ExternalShareContextWithPin?
        ) {
            executor.execute(TAG_DOWNLOADS, DownloadRunnable(items, accountId, shareContextAndPin))
        }

        fun startAsyncDownload(
            executor: CancellableExecutor,
            items: Collection<Resource>,
            accountId: AccountId
        ) {
            // A null share context means a plain download for the account, not one from an
            // external share.
            startAsyncDownloadOfExternalShare(executor, items, accountId, null)
        }

        private class DownloadRunnable(
            private val items: Collection<Resource>,
            private val account: AccountId,
            private val shareContextAndPin: ExternalShareContextWithPin?
        ) : CancellableRunnable() {
            override fun run() {
                // Transfers are started both before and after queuing, so transfers already
                // pending can begin at once and the items offered below are picked up once they
                // are in the queue.
                startService()
                enqueueDownloadInDatabase()
                startService()
            }

            private fun enqueueDownloadInDatabase() {
                for (resource in items) {
                    // Cancellation stops offering further items, but items already offered stay
                    // queued and the second startService() in run() still happens.
                    if (isCancelled) break

                    ComponentProvider.getApplicationComponent().transferQueueHelper.offerDownloadItem(account, resource, shareContextAndPin)
                }
            }

            private fun startService() {
                ComponentProvider.getApplicationComponent().transferQueueHelper.startTransfers()
            }
        }
    }
}
