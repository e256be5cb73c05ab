/*
 * Checks how tasks on the shared cancellable executor fill the transfer queue with uploads and
 * downloads, and how the upload and download workers get enqueued in WorkManager. Each test holds
 * the executor's thread while it queues or cancels tasks, then reads the queue's pending counts
 * and the unfinished unique work. The queue, executor and WorkManager come from the application
 * graph, and nothing is cleared between the steps of one test, so pending counts add up within a
 * test.
 */
package com.meltarix.portal.android.onlinestorage.transfer.service

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.meltarix.portal.MailApplication
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.transfer.CancellableRunnable
import com.meltarix.portal.android.onlinestorage.transfer.Source
import com.meltarix.portal.android.onlinestorage.transfer.db.TransferItem.Companion.TYPE_DOWNLOAD
import com.meltarix.portal.android.onlinestorage.transfer.db.TransferItem.Companion.TYPE_UPLOAD
import com.meltarix.portal.testutil.io
import com.meltarix.portal.testutil.startCloudServer
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TransferTest {
    private val app = ApplicationProvider.getApplicationContext<MailApplication>()
    private val server = startCloudServer(app)
    private val component = ComponentProvider.getApplicationComponent()
    private val queue = component.transferQueueHelper
    private val executor = component.cancellableExecutor
    private val account = AccountId("u1")
    private val workManager = WorkManager.getInstance(app)

    @After
    fun tearDown() = server.server.shutdown()

    /**
     * Writes text into a cache file with this name, overwriting it when a name is reused, and
     * wraps the file's Uri as a transfer source.
     */
    private fun source(name: String, text: String) = Source(Uri.fromFile(File(app.cacheDir, name).apply { writeText(text) }))

    /** Runs [block] while the executor's thread is held, then waits until the executor has run all it was given. */
    private fun holdingExecutor(block: () -> Unit) {
        // The first task parks the executor on gate, so every task queued inside block waits
        // behind it and block can cancel those tasks before any of them starts. The done task is
        // queued after block and counts down once the tasks ahead of it have run. The test fails
        // if that takes more than ten seconds.
        val gate = CountDownLatch(1)
        val done = CountDownLatch(1)
        executor.execute("test", object : CancellableRunnable() { override fun run() = gate.await() })
        block()
        executor.execute("test", object : CancellableRunnable() { override fun run() = done.countDown() })
        gate.countDown()
        assertTrue(done.await(10, TimeUnit.SECONDS))
    }

    private fun pending(type: Int) = io { queue.countPending(type) }

    /**
     * singleOrNull gives null both when no unfinished work has this name and when more than one
     * has.
     */
    private fun work(name: String): WorkInfo? = workManager.getWorkInfosForUniqueWork(name).get().singleOrNull { !it.state.isFinished }

    @Test
    fun sameDownloadIsQueuedOnce() {
        val resource = Resource("9", "b.txt", 4)
        // The same resource is listed twice, yet only one download ends up pending.
        holdingExecutor { BulkDownloadEnqueuer.startAsyncDownload(executor, listOf(resource, resource), account) }
        assertEquals(1, pending(TYPE_DOWNLOAD))
    }

    @Test
    fun instantEnqueuerKeepsRunningWorkerRestrictedEnqueuerReplacesIt() {
        // Each entry pairs a worker's unique work name with its instant and its restricted enqueue
        // call, so both workers go through the same checks.
        val enqueuers = listOf(
            Triple(UploadWorker.WORK_NAME, { UploadWorker.InstantEnqueuer(app).enqueue() },
                { UploadWorker.RestrictedEnqueuer(app).enqueue(NetworkType.UNMETERED, true, 1000) }),
            Triple(DownloadWorker.WORK_NAME, { DownloadWorker.InstantEnqueuer(app).enqueue() },
                { DownloadWorker.RestrictedEnqueuer(app).enqueue(NetworkType.UNMETERED, true, 1000) })
        )
        for ((name, instant, restricted) in enqueuers) {
            instant()
            val first = work(name)!!.id
            instant()
            val second = work(name)!!.id
            assertNotEquals(name, first, second) // waiting work is replaced
            // Marks the second work as running directly in WorkManager's internal work spec table,
            // without starting a worker.
            WorkManagerImpl.getInstance(app).workDatabase.workSpecDao().setState(WorkInfo.State.RUNNING, second.toString())
            instant()
            assertEquals(name, second, work(name)!!.id) // a running worker is kept
            restricted()
            // The restricted enqueuer replaces even the running work, so the id changes.
            assertNotEquals(name, second, work(name)!!.id)
        }
    }

    @Test
    fun cancelledTasksOfferNothingButStillStartPendingTransfers() {
        // One upload is already pending before the cancelled tasks are queued.
        io { queue.offerUploadItem(account, "root", source("old.txt", "o"), "old.txt", 1, null) }
        holdingExecutor {
            BulkUploadEnqueuer.startAsyncUpload(executor, app, "root", listOf(source("m.txt", "m"), source("n.txt", "n")), false, account)
            BulkDownloadEnqueuer.startAsyncDownload(executor, listOf(Resource("9", "d.txt", 1)), account)
            // Both tags are cancelled while the executor is still held, so neither bulk task has
            // run yet.
            executor.cancel(BulkUploadEnqueuer.TAG_MANUAL_UPLOADS)
            executor.cancel(BulkDownloadEnqueuer.TAG_DOWNLOADS)
        }
        // Only the upload offered beforehand is pending. Even so, the upload worker was started
        // and the toast for two background uploads was shown.
        assertEquals(1, pending(TYPE_UPLOAD))
        assertEquals(0, pending(TYPE_DOWNLOAD))
        assertNotNull(work(UploadWorker.WORK_NAME))
        assertTrue(ShadowToast.showedToast(app.resources.getQuantityString(R.plurals.cloud_dialog_insert_toast_background_upload, 2)))

        holdingExecutor {
            BulkUploadEnqueuer.startAsyncUpload(executor, app, "root", listOf(source("p.txt", "p")), true, account)
            executor.cancel(BulkUploadEnqueuer.TAG_MANUAL_UPLOADS) // auto uploads run under their own tag
        }
        // The auto upload survives the cancel of the manual tag, so two uploads are pending.
        assertEquals(2, pending(TYPE_UPLOAD))
        assertEquals(1, ShadowToast.shownToastCount()) // no toast for auto uploads
    }

    @Test
    fun workerStartsEarlyAfterSixthOfMoreThan100Uploads() {
        // Pending counts carry over from the first round to the second: the first round queues six
        // files and the second six more, giving 12.
        for ((count, pending) in listOf(100 to 6, 101 to 12)) {
            // The seventh source has no size, so queuing stops there: only an early start can start the worker.
            val sources = List(count) { if (it == 6) Source(Uri.fromFile(File(app.cacheDir, "missing"))) else source("f$it", "x") }
            holdingExecutor { BulkUploadEnqueuer.startAsyncUpload(executor, app, "root", sources, true, account) }
            assertEquals(pending, pending(TYPE_UPLOAD))
            // With 100 sources, the stop at the seventh leaves no worker. With 101 sources, the
            // worker was already started after the sixth upload.
            if (count == 100) assertNull(work(UploadWorker.WORK_NAME)) else assertNotNull(work(UploadWorker.WORK_NAME))
        }
    }
}
