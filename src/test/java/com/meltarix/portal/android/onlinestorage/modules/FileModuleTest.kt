/*
 * Exercises the file module the app creates, mostly through its public hooks. onCreate starts work
 * and wiring; the push, account-event and login-wizard handlers are called directly; the attention
 * message is read and reported; and the documents provider is switched with the app lock. A stub
 * cloud server answers the module's requests, and WorkManager is queried by unique work name to
 * see what was scheduled. RxJava's io scheduler is replaced with trampoline in setUp and restored
 * in tearDown, so Rx work scheduled on io finishes before the next assertion.
 */
package com.meltarix.portal.android.onlinestorage.modules

import android.Manifest
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.meltarix.portal.MailApplication
import com.meltarix.portal.android.lib.moduleintegrator.host.model.Capability
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardHostCallback
import com.meltarix.portal.android.onlinestorage.account.events.GenericAccountEvent
import com.meltarix.portal.android.onlinestorage.advertising.loginwizard.AutoUploadLoginWizardStep
import com.meltarix.portal.android.onlinestorage.documentsprovider.CloudDocumentsProvider
import com.meltarix.portal.android.onlinestorage.inapppurchase.ObfuscatedIapUserIdWorker
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract
import com.meltarix.portal.android.onlinestorage.notifications.ModuleNotificationManager
import com.meltarix.portal.android.onlinestorage.push.PushMessageHandler
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection
import com.meltarix.portal.android.onlinestorage.transfer.Source
import com.meltarix.portal.android.onlinestorage.transfer.db.TransferItem
import com.meltarix.portal.android.onlinestorage.transfer.service.UploadWorker
import com.meltarix.portal.android.onlinestorage.workers.AutoUploadWorker
import com.meltarix.portal.android.onlinestorage.workers.UploadQueueRetryingWorker
import com.meltarix.portal.modules.AppLockScreen
import com.meltarix.portal.testutil.addAccount
import com.meltarix.portal.testutil.io
import com.meltarix.portal.testutil.startCloudServer
import com.meltarix.portal.testutil.waitUntil
import com.meltarix.portal.ui.HostActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FileModuleTest {
    private val app = ApplicationProvider.getApplicationContext<MailApplication>()
    /**
     * These are getters, so each access reads the module, component and preferences as they are at
     * that moment.
     */
    private val module get() = app.fileModule
    private val component get() = ComponentProvider.getApplicationComponent()
    private val prefs get() = app.getSharedPreferences("onlinestorage", Context.MODE_PRIVATE)
    private val account = HostAccount("u1", setOf(Capability.CLOUD))
    /**
     * Started per test instance and shut down in tearDown.
     */
    private val server = startCloudServer(app)

    @Before
    fun setUp() {
        // Trampoline runs io-scheduled Rx work on the calling thread.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        // Puts the normal io scheduler back so the override does not carry into later tests.
        RxJavaPlugins.reset()
        server.server.shutdown()
    }

    /**
     * Blocks on the future. An empty list means nothing was ever enqueued under that name.
     */
    private fun work(name: String) = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get()

    /** The async start runs at once on this thread, which like the app's IO threads is not the main one. */
    private fun onCreate() = io { module.onCreate(app, app.hostApi, true) }

    private fun enableAutoUpload() {
        // The permission and the enabled flag are set first, so the manager's permission check
        // below sees both.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        prefs.edit().putBoolean("autoUpload.enabled", true).commit()
        component.autoUploadManager.pauseMediaBackupIfMissingPermissions()
    }

    @Test
    fun appCreatesFileModuleWhoseOnCreateStartsTheModule() {
        // The file module is the first module the app holds.
        assertSame(module, app.modules[0])
        enableAutoUpload()
        onCreate()

        assertSame(app.hostApi, component.hostApi)
        // The authority is the package name plus ".cloud.documents".
        assertEquals("${app.packageName}.cloud.documents", Contract.documentsAuthority)
        val notificationManager = app.getSystemService(NotificationManager::class.java)
        assertNotNull(notificationManager.getNotificationChannel(ModuleNotificationManager.CHANNEL_TRANSFERS))
        // onCreate stores the running SDK level; -1 is only the default for a missing value.
        assertEquals(Build.VERSION.SDK_INT, prefs.getInt("systemSdk", -1))
        val names = listOf(AutoUploadWorker.WORK_NAME, "CLOUD_APP_SETTINGS", UploadQueueRetryingWorker.WORK_NAME, ObfuscatedIapUserIdWorker.WORK_NAME)
        // Each of the four unique works must have at least one entry; the name doubles as the
        // failure message.
        names.forEach { assertTrue(it, work(it).isNotEmpty()) }
    }

    @Test
    fun onCreateRequeuesStaleTransfersAndRetriesUploadsOnlyWithoutQuotaFailure() {
        enableAutoUpload()
        io {
            // One upload for u1 into root is queued and then taken, which leaves it in the running
            // state before onCreate.
            component.transferQueueHelper.offerUploadItem(AccountId("u1"), "root", Source(Uri.parse("file:///x")), "x", 1, null)
            component.transferQueueHelper.takeNext(TransferItem.TYPE_UPLOAD) // left running by a stopped process
        }
        onCreate()
        val queue = component.transferQueueHelper
        // onCreate puts the taken item back: one pending upload, with both the upload work and the
        // retry work enqueued.
        assertEquals(1, io { queue.countPending(TransferItem.TYPE_UPLOAD) })
        assertEquals(WorkInfo.State.ENQUEUED, work(UploadWorker.WORK_NAME).single().state)
        assertEquals(WorkInfo.State.ENQUEUED, work(UploadQueueRetryingWorker.WORK_NAME).single().state)

        // Once the upload has finished with a quota failure, the next onCreate cancels every retry
        // work entry.
        io { queue.finish(queue.takeNext(TransferItem.TYPE_UPLOAD)!!, TransferItem.STATE_FAILED_QUOTA_EXCEEDED) }
        onCreate()
        assertTrue(work(UploadQueueRetryingWorker.WORK_NAME).all { it.state == WorkInfo.State.CANCELLED })
    }

    @Test
    fun pushRegistersTokenIgnoresEmptyOneAndHandsMessagesOn() {
        // The stub quota for u1 is what the push message later makes the module fetch.
        server.quotas["u1"] = 1000
        module.getAccountEventsHandler().onAccountAdded(account)
        val push = module.getPush()
        assertEquals(FileModule.CLOUD_STORAGE, push.supportedFCMType)
        assertTrue(push.isFCMRequired)
        // An empty token sends nothing to the server.
        push.registerPush("")
        assertNull(server.pushTokens["u1"])
        push.registerPush("token1")
        assertEquals(setOf("token1"), server.pushTokens["u1"])

        // A message naming u1 makes the module reload that account's quota, so the max read back
        // is the 1000 set on the stub.
        push.handlePushMessage(Intent().putExtra(PushMessageHandler.EXTRA_ACCOUNT_ID, "u1"))
        val quota = component.onlineStorageAccountManager.getAccount(AccountId("u1"))!!.userAccountInfoManager
            .getQuotaDefinition(Contract.QUOTA_TYPES.CONTENT_SIZE, false)
        assertEquals(1000L, quota!!.getMax())
    }

    /**
     * Counts GenericAccountEvent posts while registered on the default bus.
     */
    class Events {
        var count = 0

        @Subscribe
        fun on(event: GenericAccountEvent) {
            count++
        }
    }

    @Test
    fun accountEventsAddDeleteRefreshAndSelectCloudAccounts() {
        val events = module.getAccountEventsHandler()
        val manager = component.onlineStorageAccountManager
        // An account without CLOUD is not added; only u1 and u2 end up in the manager.
        events.onAccountAdded(HostAccount("mailOnly", emptySet()))
        events.onAccountAdded(account)
        events.onAccountAdded(HostAccount("u2", setOf(Capability.CLOUD)))
        assertEquals(setOf("u1", "u2"), manager.getListOfAccounts().map { it.accountId.id }.toSet())
        assertNotNull(manager.getAccount(AccountId("u1"))!!.obfuscatedIapUserId) // the IAP user-id worker ran

        val received = Events().also { EventBus.getDefault().register(it) }
        events.onTokenRefreshed(account)
        events.onTokenRefreshed(HostAccount("unknown", setOf(Capability.CLOUD)))
        events.onAccountSelected(account)
        // The three calls are expected to post two events in all.
        assertEquals(2, received.count)
        EventBus.getDefault().unregister(received)

        manager.autobackupAccountId = AccountId("u1")
        component.cloudPush.isPushEnabled = false
        events.onAccountDeleted(account) // without push: removed at once
        assertNull(manager.getAccount(AccountId("u1")))
        // Deleting the auto-backup account also clears autobackupAccountId.
        assertNull(manager.autobackupAccountId)
        component.cloudPush.isPushEnabled = true
        events.onAccountDeleted(HostAccount("u2", setOf(Capability.CLOUD))) // after the instance-id task, failing offline
        // Polled because this deletion only finishes after the asynchronous task.
        waitUntil { manager.getAccount(AccountId("u2")) == null }
    }

    @Test
    fun autoUploadWizardStepOnlyUnderItsThreeConditions() {
        // Relies on the interface's default members only.
        val callback = object : LoginWizardHostCallback {}
        fun steps(account: HostAccount) = module.getLoginWizardSteps(account, callback)
        // The step is offered only when the account has CLOUD, no other account holds auto-backup,
        // and auto upload is not yet enabled. Each later assertion breaks one of these conditions.
        assertTrue(steps(account).single() is AutoUploadLoginWizardStep)
        assertTrue(steps(HostAccount("u1", emptySet())).isEmpty())
        component.onlineStorageAccountManager.autobackupAccountId = AccountId("other")
        assertTrue(steps(account).isEmpty())
        // Reset so that only the auto-upload flag decides the last case.
        component.onlineStorageAccountManager.autobackupAccountId = null
        enableAutoUpload()
        assertTrue(steps(account).isEmpty())
    }

    @Test
    fun attentionMessageIsTrackedOnlyWhenThereIsOne() {
        server.quotas["u1"] = 100
        // A 95-byte file against a quota of 100 is the usage for which a message is expected once
        // the quota is known.
        server.addFile("u1", "root", "big", ByteArray(95))
        module.getAccountEventsHandler().onAccountAdded(account)
        assertNull(module.getAttentionMessage(account)) // no quota known yet
        // Downloading the user infos brings the quota in, after which a message is returned.
        component.onlineStorageAccountManager.getAccount(AccountId("u1"))!!.smartDriveCommunicator.downloadUserInfosAndSystemFolders()
        val message = module.getAttentionMessage(account)!!
        // Once reported as displayed, the message is not returned again.
        module.onAttentionMessageDisplayed(message.id)
        assertNull(module.getAttentionMessage(account))
        waitUntil { server.pixels.isNotEmpty() }
        // The pause gives any further pixel time to arrive, so the equality shows exactly one was
        // sent.
        Thread.sleep(300)
        assertEquals(listOf(TrackerSection.SPOTLIGHT_DIALOG_RESPONSE.section), server.pixels)
    }

    @Test
    fun hostActivitySchedulesAutoUploadAndPinLockSwitchesDocumentsProviderThatOffersTheFiles() {
        enableAutoUpload()
        component.onlineStorageAccountManager.autobackupAccountId = AccountId("u1")
        addAccount(1)
        // A stored PIN hash counts as a configured lock when the host starts.
        val lock = app.getSharedPreferences(AppLockScreen.PREFS_NAME, 0).apply { edit().putString(AppLockScreen.KEY_PIN_HASH, "h").commit() }
        val controller = Robolectric.buildActivity(HostActivity::class.java).setup()
        assertEquals(WorkInfo.State.ENQUEUED, work(AutoUploadWorker.WORK_NAME).single().state)
        // Starting the host also requests the media-location permission.
        assertTrue(Manifest.permission.ACCESS_MEDIA_LOCATION in shadowOf(controller.get()).lastRequestedPermission.requestedPermissions)
        val provider = ComponentName(app, CloudDocumentsProvider::class.java)
        // With a PIN set, the documents provider is disabled and the roots URI is notified.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.packageManager.getComponentEnabledSetting(provider))
        assertTrue(Contract.documentsRootsUri in shadowOf(app.contentResolver).notifiedUris.map { it.uri })

        // Clearing the lock and resuming the host enables the provider again.
        lock.edit().clear().commit()
        controller.pause().resume()
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getComponentEnabledSetting(provider))
        server.addFile("uuid-1", "/", "a.txt", "abc".toByteArray())
        val authority = Contract.documentsAuthority
        // Queries through io and turns each row into its column values joined by single spaces;
        // the split below relies on neither the id nor the name containing a space.
        fun rows(uri: Uri, vararg columns: String) = io {
            app.contentResolver.query(uri, arrayOf(*columns), null, null)!!
                .use { c -> List(c.count) { c.moveToPosition(it); List(columns.size) { i -> c.getString(i) }.joinToString(" ") } }
        }
        // The single root's document id is used to list its children.
        val root = rows(DocumentsContract.buildRootsUri(authority), DocumentsContract.Root.COLUMN_DOCUMENT_ID).single()
        val (file, name) = rows(DocumentsContract.buildChildDocumentsUri(authority, root), Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME)
            .single().split(" ")
        assertEquals("a.txt", name)
        val uri = DocumentsContract.buildDocumentUri(authority, file)
        // Opening the child's document URI returns the bytes stored on the server.
        assertEquals("abc", io { app.contentResolver.openInputStream(uri)!!.use { String(it.readBytes()) } })
    }
}
