/*
 * Connects the online-storage module to a host app through ModuleApi, and gives the host its
 * settings, fragments, push hooks, account-event handler, intent resolver, login-wizard steps and
 * in-app-purchase config. The constructor builds the objects the host asks for. The injected
 * fields and hostApi are filled only in onCreate, so any path that reads them needs onCreate to
 * have run first. onCreate then starts one background Completable that runs migration,
 * transfer-queue and worker scheduling and push registration in a fixed order. Account events are
 * passed on to OnlineStorageAccountManager. When push is on, a deleted account is unregistered
 * from push before it is removed locally.
 */
package com.meltarix.portal.android.onlinestorage.modules

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.firebase.iid.FirebaseInstanceId
import com.jakewharton.threetenabp.AndroidThreeTen
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi
import com.meltarix.portal.android.lib.moduleintegrator.host.model.Capability
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.lib.moduleintegrator.module.AccountEvents
import com.meltarix.portal.android.lib.moduleintegrator.module.Fragments
import com.meltarix.portal.android.lib.moduleintegrator.module.IAPConfig
import com.meltarix.portal.android.lib.moduleintegrator.module.IntentResolver
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardHostCallback
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardStep
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleFragmentApi
import com.meltarix.portal.android.lib.moduleintegrator.module.Push
import com.meltarix.portal.android.lib.moduleintegrator.module.Settings
import com.meltarix.portal.android.lib.moduleintegrator.module.features.CloudModuleFeatures
import com.meltarix.portal.android.lib.moduleintegrator.module.features.ModuleFeature
import com.meltarix.portal.android.lib.moduleintegrator.module.features.ModuleFeatureApi
import com.meltarix.portal.android.lib.moduleintegrator.module.model.AttentionMessage
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.advertising.attentionmessage.AttentionMessagesManager
import com.meltarix.portal.android.onlinestorage.advertising.loginwizard.AutoUploadLoginWizardStep
import com.meltarix.portal.android.onlinestorage.config.AppSettingsPreferences
import com.meltarix.portal.android.onlinestorage.documentsprovider.CloudDocumentsProviderEnabler
import com.meltarix.portal.android.onlinestorage.fragment.navigation.NavigationDrawerFragment
import com.meltarix.portal.android.onlinestorage.fragment.navigation.SmartDriveFragment
import com.meltarix.portal.android.onlinestorage.inapppurchase.CloudIapConfigProvider
import com.meltarix.portal.android.onlinestorage.inapppurchase.ObfuscatedIapUserIdWorker
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.mediabackup.AutoUploadManager
import com.meltarix.portal.android.onlinestorage.mediabackup.AutoUploadModuleFeature
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract
import com.meltarix.portal.android.onlinestorage.notifications.ModuleNotificationManager
import com.meltarix.portal.android.onlinestorage.preferences.help.FaqCocosWorker
import com.meltarix.portal.android.onlinestorage.push.CloudPush
import com.meltarix.portal.android.onlinestorage.push.PushMessageHandler
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection
import com.meltarix.portal.android.onlinestorage.workers.AppSettingsCocosWorker
import com.meltarix.portal.android.onlinestorage.workers.AutoUploadWorker
import com.meltarix.portal.android.onlinestorage.workers.DownloadPclConfigWorker
import com.meltarix.portal.android.onlinestorage.workers.GlideDiskCacheCleanUpWorker
import com.meltarix.portal.android.onlinestorage.workers.UploadQueueRetryingWorker

import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import timber.log.Timber

/**
 * The isDebug flag is handed to HostBuildConfig in init, before any other object in this class is
 * built.
 */
class FileModule(isDebug: Boolean) : ModuleApi {

    companion object {
        /**
         * Sent to the host as supportedFCMType by the Push object that getPush returns.
         */
        const val CLOUD_STORAGE = "CLOUD_STORAGE"
    }

    @Inject
    internal lateinit var cloudPush: CloudPush

    @Inject
    internal lateinit var pushMessageHandler: PushMessageHandler

    @Inject
    internal lateinit var moduleNotificationManager: ModuleNotificationManager

    @Inject
    internal lateinit var systemUpdateMigrator: SystemUpdateMigrator

    @Inject
    internal lateinit var appSettingsPreferences: AppSettingsPreferences

    @Inject
    internal lateinit var onlineStorageAccountManager: OnlineStorageAccountManager

    @Inject
    internal lateinit var autoUploadModuleFeature: AutoUploadModuleFeature

    @Inject
    internal lateinit var autoUploadManager: AutoUploadManager

    @Inject
    internal lateinit var attentionMessagesManager: AttentionMessagesManager

    @Inject
    internal lateinit var android11PermissionsMigrator: Android11PermissionsMigrator

    @Inject
    internal lateinit var cloudDocumentsProviderEnabler: CloudDocumentsProviderEnabler

    @Inject
    internal lateinit var tracker: Tracker

    @Inject
    internal lateinit var cloudIapConfigProvider: CloudIapConfigProvider

    @Inject
    internal lateinit var obfuscatedIapUserIdWorkerEnqueuer: ObfuscatedIapUserIdWorker.Enqueuer

    private val settings: Settings
    private val fragments: Fragments
    private val accountEventsHandler: AccountEvents
    private val intentResolver: IntentResolver
    /**
     * Assigned in onCreate; onAccountAdded reads it, so an account event that arrives before
     * onCreate would throw.
     */
    private lateinit var hostApi: HostApi

    init {
        HostBuildConfig.setIsDebug(isDebug)
        settings = FileModuleSettings()
        fragments = FileFragments()
        // The overrides read the injected fields only when an event fires, not while this object
        // is built, so building it in init before injection works.
        accountEventsHandler = object : AccountEvents {
            @SuppressLint("CheckResult")
            override fun onAccountDeleted(hostAccount: HostAccount) {
                // If the manager has no account for this uuid, the method returns here, and
                // neither push unregistration nor onAccountDeleted runs.
                val account = onlineStorageAccountManager.getAccount(AccountId(hostAccount.uuid)) ?: return
                // The account object is still needed for unregistration, so local removal waits
                // for it; doOnTerminate fires on both success and error, and the failure listener
                // covers a failed token lookup.
                if (cloudPush.isPushEnabled) {
                    // Unregister the account from push first, then remove it locally regardless of the outcome
                    FirebaseInstanceId.getInstance()
                        .instanceId
                        .addOnSuccessListener { instanceIdResult ->
                            Completable.fromAction { cloudPush.unregisterAccountFromPush(instanceIdResult.token, account) }
                                .subscribeOn(Schedulers.io())
                                .doOnTerminate { onlineStorageAccountManager.onAccountDeleted(hostAccount) }
                                .subscribe({ Timber.i("Unregistering FCM Token successful!") }, { Timber.e(it) })
                        }
                        .addOnFailureListener { onlineStorageAccountManager.onAccountDeleted(hostAccount) }
                } else {
                    onlineStorageAccountManager.onAccountDeleted(hostAccount)
                }
            }

            override fun onAccountAdded(hostAccount: HostAccount) {
                // The account is registered locally first, Firebase initialization is requested
                // only when push is enabled, and the IAP user-id worker is queued on every add.
                onlineStorageAccountManager.onAccountAdded(hostAccount)
                if (cloudPush.isPushEnabled) {
                    hostApi.requestFirebaseInitialization()
                }
                obfuscatedIapUserIdWorkerEnqueuer.enqueue()
            }

            override fun onTokenRefreshed(hostAccount: HostAccount) {
                onlineStorageAccountManager.onTokenRefreshed(hostAccount)
            }

            override fun onAccountSelected(hostAccount: HostAccount?) {
                onlineStorageAccountManager.onAccountSelected(hostAccount)
            }
        }
        intentResolver = OnlineStorageIntentResolver()
    }

    /**
     * The order matters: ThreeTen is set up before any date-time use, hostApi is stored before
     * ComponentProvider.init gets it, and injection finishes before initAsyncComponents reads the
     * injected fields.
     */
    override fun onCreate(context: Context, hostApi: HostApi, canStart: Boolean) {
        AndroidThreeTen.init(context)
        this.hostApi = hostApi
        ComponentProvider.init(context, this, hostApi)
        ComponentProvider.getApplicationComponent().inject(this)

        // Runs on the calling thread, so the base URIs are set before the background work in
        // initAsyncComponents starts.
        Contract.initBaseUris(context)
        initAsyncComponents(context)
        // The channels are created on the calling thread while the background Completable may
        // still be running.
        moduleNotificationManager.createChannels()
    }

    @SuppressLint("CheckResult")
    private fun initAsyncComponents(context: Context) {
        // Every step runs in sequence on the io scheduler; if one throws, the later steps are
        // skipped and the error is only logged by the subscriber.
        Completable.fromAction {
            systemUpdateMigrator.doMigrationIfSystemUpdateHappened()
            val transferQueueHelper = ComponentProvider.getApplicationComponent().getTransferQueueHelper()
            transferQueueHelper.clearProgressInQueue()
            // Media backup is paused for missing permissions before AutoUploadWorker is queued.
            autoUploadManager.pauseMediaBackupIfMissingPermissions()
            AutoUploadWorker.Enqueuer(context).enqueue()
            scheduleConfigDownloadJobs(context)
            GlideDiskCacheCleanUpWorker.Enqueuer(context).enqueue()

            // The retry worker is scheduled only when auto upload is on and no failed item is
            // marked quota-exceeded; otherwise any existing schedule is cancelled. Example: auto
            // upload on with one quota-exceeded item takes the cancel branch.
            if (autoUploadManager.isAutoUploadEnabled && !transferQueueHelper.hasQuotaExceededFailedItem()) {
                UploadQueueRetryingWorker.Enqueuer(context).enqueue()
            } else {
                UploadQueueRetryingWorker.Enqueuer(context).cancel()
            }

            // Transfers start only after progress was cleared and the retry worker was decided.
            transferQueueHelper.startTransfers()

            // The success listener runs later, after the Token task completes, so the Completable
            // does not wait for push registration. When push is off, the host is asked to remove
            // the instance id.
            if (cloudPush.isPushEnabled) {
                FirebaseInstanceId.getInstance()
                    .instanceId
                    .addOnSuccessListener { instanceIdResult -> cloudPush.registerAccountsForPush(instanceIdResult.token) }
            } else {
                hostApi.requestInstanceIdRemoval()
            }
            obfuscatedIapUserIdWorkerEnqueuer.enqueue()
        }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { Timber.e(it) })
    }

    private fun scheduleConfigDownloadJobs(context: Context) {
        // The argument is true while appSettingsPreferences says the app config has not been
        // downloaded yet.
        AppSettingsCocosWorker.Enqueuer(context).enqueue(!appSettingsPreferences.appConfigDownloaded)
        DownloadPclConfigWorker.Enqueuer(context).enqueue()
        FaqCocosWorker.Enqueuer(context).enqueue()
    }

    override fun getPush(): Push {
        // Each call builds a new Push object.
        return object : Push {
            override val supportedFCMType = CLOUD_STORAGE
            /**
             * Read once, when the object is built, so a later change to cloudPush.isPushEnabled is
             * not seen by an object that was already returned.
             */
            override val isFCMRequired = cloudPush.isPushEnabled

            override fun registerPush(token: String) {
                // An empty token is logged and dropped, so registration is not attempted with it.
                if (token.isNotEmpty()) {
                    Timber.d("New FCM token received from host")
                    cloudPush.registerAccountsForPush(token)
                } else {
                    Timber.d("Empty FCM token received from host")
                }
            }

            override fun handlePushMessage(intent: Intent) {
                Timber.d("Push received")
                pushMessageHandler.handlePushMessage(intent)
            }
        }
    }

    override fun getSettings(): Settings = settings

    override fun getFragments(): Fragments = fragments

    override fun getAccountEventsHandler(): AccountEvents = accountEventsHandler

    override fun getIntentResolver(): IntentResolver = intentResolver

    override fun getAttentionMessage(hostAccount: HostAccount): AttentionMessage? {
        // The tracker is called only when a message exists; a null result is returned without
        // tracking.
        return attentionMessagesManager.getAttentionMessage(hostAccount)
            ?.also { tracker.callTracker(TrackerSection.SPOTLIGHT_DIALOG_RESPONSE) }
    }

    override fun onAttentionMessageDisplayed(attentionMessageId: Int) {
        attentionMessagesManager.onAttentionIndicatorDisplayed(attentionMessageId)
    }

    override fun getLoginWizardSteps(account: HostAccount, loginWizardHostCallback: LoginWizardHostCallback): List<LoginWizardStep> {
        // One auto-upload step is offered only when three things hold: no autobackup account is
        // set yet, the account has the CLOUD capability, and auto upload is off. Example: adding a
        // second CLOUD account after the first became the autobackup account returns an empty
        // list.
        return if (onlineStorageAccountManager.autobackupAccountId == null &&
            account.capabilities.contains(Capability.CLOUD) &&
            !autoUploadManager.isAutoUploadEnabled) {
            listOf(AutoUploadLoginWizardStep(account, loginWizardHostCallback))
        } else {
            emptyList()
        }
    }

    override fun getIAPConfig(): IAPConfig = cloudIapConfigProvider.generateIapConfig()

    @SuppressLint("CheckResult")
    override fun onHostActivityCreated(activity: AppCompatActivity) {
        // The permission fix runs on the calling thread with the activity; the auto-upload
        // start/stop then runs on the io scheduler, and its errors are only logged.
        android11PermissionsMigrator.fixMissingReadLocationPermissionInAndroid11Plus(activity)
        Completable.fromAction { autoUploadManager.startOrStopAutoUpload(false) }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { Timber.e(it) })
    }

    override fun getModuleFeatures(): Map<ModuleFeature, ModuleFeatureApi> {
        // AUTOUPLOAD is the single feature exposed, backed by the injected
        // AutoUploadModuleFeature.
        return mapOf(
            CloudModuleFeatures.AUTOUPLOAD to autoUploadModuleFeature
        )
    }

    // The documents provider is disabled while PIN locking is configured
    override fun onPinLockingConfigured(configured: Boolean) {
        // Example: configured = true sets isEnabled to false, and configured = false turns the
        // provider back on.
        cloudDocumentsProviderEnabler.isEnabled = !configured
    }

    override fun shouldModuleBeEnabled(): Boolean = true

    /**
     * Serves the host the navigation drawer and the main SmartDriveFragment, creating a new
     * instance on every call.
     */
    private class FileFragments : Fragments {

        /**
         * Worked out once per FileFragments instance; when NavigationDrawerFragment.TAG is null,
         * the literal name is used, so the host always gets a non-null tag.
         */
        private val navigationDrawerFragmentTag: String = NavigationDrawerFragment.TAG ?: "NavigationDrawerFragment"

        override fun getNavigationDrawerFragment(bundle: Bundle?): Fragment {
            return NavigationDrawerFragment.newInstance(bundle)
        }

        override fun getNavigationDrawerFragmentTag(): String {
            return navigationDrawerFragmentTag
        }

        override fun getMainFragment(bundle: Bundle?): ModuleFragmentApi {
            return SmartDriveFragment.newInstance()
        }
    }
}
