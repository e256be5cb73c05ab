/*
 * Keeps the drawer's state in Compose mutable states and reloads it from Preferences, the Room
 * database, the feature manager, the IAP wrapper and the in_app_update shared preferences. refresh
 * is the single reload path: selectAccount, remoteRefreshFolders and toggleShowAllFolders all end
 * in it, sometimes after syncing through MailSyncer in fetch. Database work and blocking calls
 * switch to Dispatchers.IO, while the states are assigned on viewModelScope's main dispatcher.
 */
package com.meltarix.portal.navigationDrawer.ui

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.lib.moduleintegrator.host.HostLockScreen
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection
import com.meltarix.portal.android.mail.mailsync.repo.VirtualFolderRepository
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.core.restmail.sync.MailSyncer
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.iap.EntryPoint
import com.meltarix.portal.iap.IapWrapper
import com.meltarix.portal.mail.maillist.ui.BaseFolderHelper
import com.meltarix.portal.model.Folder
import com.meltarix.portal.navigationDrawer.compose.findFragmentActivity
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/** Whether a newer app version is offered, and whether it has been offered for long (null: none). */
data class InAppUpdateIndicator(val isUpdateAvailable: Boolean, val staleness: Boolean?)

/**
 * isVirtual tells which source the id came from, folderDao or virtualFolderDao (see loadFolders).
 */
data class DrawerFolder(val id: Long, val name: String, val unreadCount: Int, val isVirtual: Boolean)

/**
 * State of the mail navigation drawer: accounts, the selected account's folders, the update
 * indicator, up-selling and the lock layout. [refresh] reloads it all.
 */
class NavigationDrawerViewModel(
    private val context: Context,
    private val preferences: Preferences,
    private val mailDatabase: MailDatabase,
    private val tracker: Tracker,
    private val featureManager: FeatureManager,
    private val iapWrapper: IapWrapper,
    private val mailSyncer: MailSyncer,
    private val lockScreen: HostLockScreen?,
) : ViewModel() {

    val accounts = mutableStateOf(emptyList<Account>())
    /**
     * Null when Preferences holds no selected account; the folder list then draws nothing.
     */
    val selectedAccountId = mutableStateOf<Long?>(null)
    val folders = mutableStateOf(emptyList<DrawerFolder>())

    /** The folder the mail list shows, marked in the list of folders. */
    val selectedFolder = mutableStateOf<Folder?>(null)
    /**
     * Read only inside loadFolders, so a change shows up with the next refresh.
     */
    val showAllFolders = mutableStateOf(false)
    val inAppUpdateIndicator = mutableStateOf(InAppUpdateIndicator(false, null))
    val shouldShowUpSelling = mutableStateOf(false)
    val drawerLockLayoutIsVisible = mutableStateOf(false)

    /**
     * Each call launches its own coroutine and does not cancel earlier ones, so overlapping
     * reloads may finish in any order. The steps run in sequence, so the account list can show a
     * new selection briefly before its folders arrive.
     */
    fun refresh() {
        viewModelScope.launch {
            accounts.value = preferences.getAccounts().toList()
            val account = preferences.getSelectedAccount()
            selectedAccountId.value = account?.id
            // With no selected account the folders become an empty list instead of keeping the
            // previous account's folders.
            folders.value = withContext(Dispatchers.IO) { account?.let(::loadFolders).orEmpty() }
            // The && short-circuits, so there is no IO hop without an account, and the value is
            // false.
            shouldShowUpSelling.value = account != null && withContext(Dispatchers.IO) { isUpSellingAvailable(account) }
            // A null lockScreen counts as not configured.
            drawerLockLayoutIsVisible.value = lockScreen?.isLockConfigured == true
            // This reads shared preferences and the package manager on the main dispatcher, not on
            // IO.
            inAppUpdateIndicator.value = loadInAppUpdateIndicator()
        }
    }

    /**
     * Selects the account for the whole app (the modules read it from Preferences too); an account
     * whose folders were never fetched gets them first. Then [onSelected] runs.
     */
    fun selectAccount(accountId: Long, onSelected: () -> Unit = {}) {
        // The selection is written to Preferences right away, before the coroutine, so refresh
        // reads it back. An unknown id leaves the selection unchanged, yet refresh and onSelected
        // still run.
        val account = preferences.getAccount(accountId)?.also(preferences::setSelectedAccount)
        viewModelScope.launch {
            // Only an account with no stored folders gets a sync; fetch with a null folder syncs
            // folders but no mails.
            if (account != null && withContext(Dispatchers.IO) { mailDatabase.folderDao().getAllByAccountSorted(account.uuid).isEmpty() }) {
                fetch(accountId, null)
            }
            refresh()
            // refresh launches its own coroutine, so onSelected does not wait for the reload to
            // finish.
            onSelected()
        }
    }

    private fun loadFolders(account: Account): List<DrawerFolder> {
        val folderDao = mailDatabase.folderDao()
        // Both queries are keyed by the account's uuid; showAllFolders picks which one runs.
        val folders = if (showAllFolders.value) {
            folderDao.getAllByAccountSorted(account.uuid)
        } else {
            folderDao.getAllWithoutSubFoldersByAccountSorted(account.uuid)
        }
        val virtualFolders = mailDatabase.virtualFolderDao().getVirtualFolders(account.uuid)
        // Normal folders come first and virtual ones after, each group in the order its DAO
        // returns.
        return folders.map { DrawerFolder(it.id, it.folderName, it.unreadCount, false) } +
            virtualFolders.map {
                val name = BaseFolderHelper.virtualFolderNameFor(context, VirtualFolderRepository.folderTypeOf(it.folderType), it.folderType)
                DrawerFolder(it.id, name, it.unreadCount, true)
            }
    }

    /**
     * Both checks must pass. The IAP check blocks, which is why refresh calls this on
     * Dispatchers.IO; the entry point depends on the account's isGMXCom flag.
     */
    private fun isUpSellingAvailable(account: Account) =
        featureManager.isFeatureActivatedForAccount(account, FeatureEnum.IAP_UPSELLING) &&
            iapWrapper.isEntryPointAvailableBlocking(EntryPoint.getEntryPointForAccount(account.isGMXCom, EntryPoint.NAVIGATION_DRAWER))

    /**
     * An offered update is stored as its version code and the time it was first offered
     * ("in_app_update" preferences); it is stale after [STALE_AFTER_MILLIS].
     */
    private fun loadInAppUpdateIndicator(): InAppUpdateIndicator {
        val prefs = context.getSharedPreferences("in_app_update", Context.MODE_PRIVATE)
        val installed = PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
        // A missing stored version code reads as 0, which is never above the installed one, so no
        // update is shown.
        if (prefs.getLong("available_version_code", 0L) <= installed) return InAppUpdateIndicator(false, null)
        // For example, with 100 installed, 105 stored and available_since eight days back,
        // offeredFor is about 691,200,000 ms, above 604,800,000, so the update is stale. A missing
        // available_since gives about 0 ms, so it is not stale.
        val offeredFor = System.currentTimeMillis() - prefs.getLong("available_since", System.currentTimeMillis())
        return InAppUpdateIndicator(true, offeredFor > STALE_AFTER_MILLIS)
    }

    suspend fun trackIapEntryPoint(section: HostTrackerSection, mediaCode: String) {
        // With no selected account nothing is tracked.
        val accountId = selectedAccountId.value ?: return
        withContext(Dispatchers.IO) { tracker.callTracker(accountId, section, mediaCode) }
    }

    /**
     * Does nothing without a lock screen. The context must sit inside a FragmentActivity, or
     * findFragmentActivity throws IllegalStateException.
     */
    fun lockApp(context: Context) {
        lockScreen?.run {
            lockApp()
            callLockScreen(context.findFragmentActivity())
        }
    }

    fun remoteRefreshFolders() {
        val accountId = selectedAccountId.value ?: return
        viewModelScope.launch {
            // Passing the selected folder also syncs the mails the mail list shows; with none
            // selected, only folders sync.
            fetch(accountId, selectedFolder.value)
            refresh()
        }
    }

    /** Fetches the account's folders, then the mails of [folder]. */
    private suspend fun fetch(accountId: Long, folder: Folder?) {
        try {
            withContext(Dispatchers.IO) {
                mailSyncer.refreshFolders(accountId)
                // Mails are fetched only after the folder refresh succeeds; if it throws, they are
                // skipped and the caller's refresh still runs.
                folder?.let { mailSyncer.refreshMails(accountId, it) }
            }
        } catch (e: Exception) {
            // Offline or logged out: the stored folders and mails stay as they are.
            Timber.w(e, "Folder refresh failed for account %d", accountId)
        }
    }

    fun toggleShowAllFolders() {
        // The next refresh reloads folders with the other DAO query.
        showAllFolders.value = !showAllFolders.value
        refresh()
    }

    companion object {
        /**
         * Seven days is 604,800,000 ms.
         */
        val STALE_AFTER_MILLIS = TimeUnit.DAYS.toMillis(7)
    }
}
