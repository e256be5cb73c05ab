package com.meltarix.portal.android.onlinestorage.transfer.service

import android.content.Context
import android.widget.Toast
import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareContextWithPin
import com.meltarix.portal.android.onlinestorage.transfer.CancellableExecutor
import com.meltarix.portal.android.onlinestorage.transfer.CancellableRunnable
import com.meltarix.portal.android.onlinestorage.transfer.Source
import com.meltarix.portal.android.onlinestorage.utils.ui.StyledToast

import java.util.Collections

internal class BulkUploadEnqueuer {
    companion object {
        const val TAG_MANUAL_UPLOADS = "manualuploads"
        const val TAG_AUTO_UPLOADS = "autouploads"

        /**
         * Adds the given sources to the queue and starts the transfers to service them.
         *
         * @param executor the executor in which the method is run, must not be `null`
         * @param context  application context or service context is sufficient, must not be `null`
         * @param parentResource the path of the target folder; must not be `null`
         * @param sources a list of sources that you would like to upload; must not be `null`
         * @param autoUpload flag denoting whether the upload is an automated upload and no toast should be shown to the user
         * @param accountId account ID to be uploaded
         */
        @JvmOverloads
        fun startAsyncUpload(
            executor: CancellableExecutor,
            context: Context,
            parentResource: String,
            sources: List<Source>,
            autoUpload: Boolean,
            accountId: AccountId,
            shareContextAndPin: ExternalShareContextWithPin? = null
        ) {
            // Manual and automatic uploads run under separate executor tags, chosen from
            // autoUpload.
            executor.execute(
                if (autoUpload) TAG_AUTO_UPLOADS else TAG_MANUAL_UPLOADS,
                UploadRunnable(
                    context,
                    parentResource,
                    sources,
                    accountId,
                    shareContextAndPin
                )
            )
            // The toast appears right after the task is handed to the executor, before any item is
            // queued. Its count is sources.size even if the task is later cancelled.
            if (!autoUpload) {
                val text = context.resources.getQuantityString(
                    R.plurals.cloud_dialog_insert_toast_background_upload,
                    sources.size
                )
                StyledToast.make(context, text, Toast.LENGTH_SHORT).show()
            }
        }
        private class UploadRunnable(
            private val context: Context,
            private val parentResource: String,
            private val sources: List<Source>,
            private val accountId: AccountId,
            private val shareContextAndPin: ExternalShareContextWithPin?
        ) : CancellableRunnable() {

            override fun run() {
                // An empty list skips the breadcrumb and queuing, but startWorker() still runs so
                // transfers already pending are serviced.
                if (sources.isNotEmpty()) {
                    enqueueUploadInDatabase()
                }
                startWorker()
            }

            private fun enqueueUploadInDatabase() {
                CrashInfo.addBreadcrumb(
                    GenericBreadcrumb(
                        "BulkUploadService.enqueueUploadInDatabase",
                        "transfer",
                        Collections.singletonMap(
                            "numberOfElements",
                            sources.size.toString()
                        )
                    )
                )
                // Counts only sources actually offered; skipped (cancelled) ones are not counted.
                var i = 0
                for (source in sources) {
                    // Uses continue, not break: after cancellation the loop still walks the
                    // remaining sources but offers none of them.
                    if (isCancelled) {
                        continue
                    }
                    val fileProps =
                        ResourceHelper.getDisplayNameAndSizeByUri(context.contentResolver, source.uri)
                    // The size must be resolvable; a null size throws at the !! below and stops
                    // queuing of the remaining sources.
                    ComponentProvider.getApplicationComponent().transferQueueHelper.offerUploadItem(
                        accountId,
                        parentResource,
                        source,
                        fileProps.first,
                        fileProps.second!!,
                        shareContextAndPin)
                    // i == 5 is after the sixth item is offered. For example, with 150 sources the
                    // worker starts after 6 rows and again in run() after all 150.
                    if (i == 5 && sources.size > 100) {
                        // with higher amounts of files start the worker early, so uploads begin
                        // while the remaining database rows are still being created
                        startWorker()
                    }
                    i++
                }
            }
            private fun startWorker() {
                ComponentProvider.getApplicationComponent().transferQueueHelper.startTransfers()
            }
        }
    }
}
