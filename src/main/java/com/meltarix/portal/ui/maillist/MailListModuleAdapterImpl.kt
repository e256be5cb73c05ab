/*
 * Implements the host side of the mail-list module: feature and ad flags, per-account One Inbox
 * choice, fixed trusted-image limits, and the repositories and helpers the module asks for. Most
 * collaborators arrive as dagger Lazy, so building this singleton does not build them; each is
 * created on its first provide or use, and later calls return that same instance. Database
 * lookups, the ad-read update and the tracking request run on the injected background dispatcher.
 * The One Inbox choice lives in a private SharedPreferences file keyed by account id.
 */
package com.meltarix.portal.ui.maillist

import android.content.Context
import androidx.core.content.edit
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.dao.TrustedDialogImageDao
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.core.PayMailManager
import com.meltarix.portal.database.repositories.MailRepository
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.mail.maillist.ads.ProgrammaticInboxAdLoaderWrapper
import com.meltarix.portal.model.Folder
import com.meltarix.portal.repository.InboxAdsRepository
import com.meltarix.portal.repository.MailListRepository
import com.meltarix.portal.repository.OneInboxHeaderStateRepository
import dagger.Lazy
import java.io.IOException
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

/** The app's side of the mail-list module. */
@Singleton
class MailListModuleAdapterImpl @Inject constructor(
    context: Context,
    private val preferences: Preferences,
    private val featureManager: FeatureManager,
    private val payMailManager: PayMailManager,
    private val mailDatabase: Lazy<MailDatabase>,
    private val mailRepository: Lazy<MailRepository>,
    private val mailListRepository: Lazy<MailListRepository>,
    private val inboxAdsRepository: Lazy<InboxAdsRepository>,
    private val oneInboxHeaderStateRepository: Lazy<OneInboxHeaderStateRepository>,
    private val tracker: Lazy<Tracker>,
    private val programmaticInboxAdLoaderWrapper: Lazy<ProgrammaticInboxAdLoaderWrapper>,
    private val okHttpClient: OkHttpClient,
    private val backgroundDispatcher: CoroutineDispatcher,
) : MailListModuleAdapter {

    /**
     * The preferences file is opened once at construction, since the context is not kept as a
     * field.
     */
    private val settings = context.getSharedPreferences("mail_list_settings", Context.MODE_PRIVATE)

    /** Criteo ads are on when the feature is on for the selected account. */
    override val isCriteoAdFeatureEnabled: Boolean
        get() = preferences.getSelectedAccount()
            ?.let { featureManager.isFeatureActivatedForAccount(it, FeatureEnum.CRITEO_INBOX_AD_PRE_BIDDING) } ?: false

    /**
     * The value is not cached; it is read from PayMailManager on every access.
     */
    override val isAdFreeCustomer: Boolean
        get() = payMailManager.isAdFreeCustomer()

    /** The account's inbox, or Folder.InvalidFolder while it has none. */
    override suspend fun getDefaultFolder(accountId: Long): Folder = withContext(backgroundDispatcher) {
        // FOLDER_TYPE_INBOX is passed as the folder type. A null id, meaning no such folder row,
        // yields Folder.InvalidFolder instead of null.
        mailListRepository.get().getFolderId(accountId, FOLDER_TYPE_INBOX)?.let { Folder(it, false) } ?: Folder.InvalidFolder
    }

    /**
     * Unlike getDefaultFolder, this reads on the caller's thread. It is false until
     * setOneInboxChosen stores a value; for account 12, the key is "one_inbox_12".
     */
    override suspend fun isOneInboxChosen(accountId: Long): Boolean = settings.getBoolean(oneInboxKey(accountId), false)

    /**
     * The KTX edit applies asynchronously, so the write is in memory at once and reaches disk
     * later.
     */
    fun setOneInboxChosen(accountId: Long, chosen: Boolean) = settings.edit { putBoolean(oneInboxKey(accountId), chosen) }

    override fun isSmartFolderFeatureActivated(accountId: Long): Boolean =
        featureManager.isFeatureActivatedForAccount(accountId, FeatureEnum.SMART_FOLDERS)

    /**
     * The DAO, and the database on first use, are resolved on each get() of the returned Provider,
     * not when the Provider is handed out.
     */
    override fun provideTrustedDialogRepo(): Provider<TrustedDialogImageDao> = Provider { mailDatabase.get().trustedDialogImageDao() }

    override fun provideMailListRepository(): MailListRepository = mailListRepository.get()

    override fun provideInboxAdsRepository(): InboxAdsRepository = inboxAdsRepository.get()

    override fun provideOneInboxHeaderStateRepository(): OneInboxHeaderStateRepository = oneInboxHeaderStateRepository.get()

    override fun provideTracker(): Tracker = tracker.get()

    override fun provideProgrammaticInboxAdLoaderWrapper(): ProgrammaticInboxAdLoaderWrapper = programmaticInboxAdLoaderWrapper.get()

    /** The ad's row in the mail list turns read. */
    override suspend fun markInboxAdAsRead(nmaUid: String) = withContext(backgroundDispatcher) {
        // Only the ad identified by nmaUid is updated.
        mailRepository.get().updateInboxAdAsRead(nmaUid)
    }

    /** Requests the (click tracking) URL; a failure is only logged. */
    override suspend fun trackCustomUrl(url: String) = withContext(backgroundDispatcher) {
        // The call is synchronous, which is why it runs on the background dispatcher. The response
        // is closed unread and its status is not checked, so any reply counts as done.
        try {
            okHttpClient.newCall(Request.Builder().url(url).build()).execute().close()
        } catch (e: IOException) {
            // Only IOException is caught here.
            Timber.w(e, "Tracking %s failed", url)
        }
    }

    override suspend fun getTrustedImageMailListMinDistanceBetweenMails(): Int = TRUSTED_IMAGE_MIN_DISTANCE

    override suspend fun getTrustedImageMailListMaxAgeInDays(): Int = TRUSTED_IMAGE_MAX_AGE_DAYS

    /** Trusted images are shown in the inbox only. */
    override suspend fun shouldShowTrustedImageInFolder(folderName: String): Boolean =
        folderName.equals(INBOX_NAME, ignoreCase = true)

    private fun oneInboxKey(accountId: Long) = "one_inbox_$accountId"

    /**
     * These are fixed values; nothing here reads them from a server or a feature toggle.
     */
    private companion object {
        const val FOLDER_TYPE_INBOX = 0
        const val INBOX_NAME = "inbox"
        const val TRUSTED_IMAGE_MIN_DISTANCE = 5
        const val TRUSTED_IMAGE_MAX_AGE_DAYS = 7
    }
}
