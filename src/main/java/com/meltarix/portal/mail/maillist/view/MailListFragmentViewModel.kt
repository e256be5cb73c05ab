/*
 * Keeps the mail list's state across recreation: account and folder live in the SavedStateHandle,
 * so init reopens them, and setFolder writes them there before handing the folder to the
 * selectedFolder delegate. The items list follows only _selectedFolderChangedLiveData through
 * flatMapLatest, so each new folder cancels the previous folder's flow and starts sync, ad
 * download and mail reading for the new one. In the One Inbox, itemsOf puts category rows before
 * the mails, and their combined flow also refreshes the new-mail count and the header state posted
 * through categoriesHeaderState. The selected mail ids are combined into every mail row, so
 * toggling a selection re-emits the rows without reloading any mails.
 */
package com.meltarix.portal.mail.maillist.view

import android.content.Context
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.meltarix.portal.android.database.room.dao.TrustedDialogImageDao
import com.meltarix.portal.android.mail.draftsync.DraftRepo
import com.meltarix.portal.android.mail.outboxsync.OutboxRepo
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.android.mail.types.FolderTypes.ONE_INBOX_FOLDER_TYPE
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.mail.maillist.ads.ProgrammaticInboxAdLoaderWrapper
import com.meltarix.portal.mail.maillist.ads.TrackInboxAdRead
import com.meltarix.portal.mail.maillist.data.FolderRepresentation
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.mail.maillist.ui.converter.DraftItemConverter
import com.meltarix.portal.mail.maillist.ui.converter.OutboxItemConverter
import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MessageType
import com.meltarix.portal.notifications.NotificationCanceler
import com.meltarix.portal.repository.InboxAdsRepository
import com.meltarix.portal.repository.MailListRepository
import com.meltarix.portal.repository.OneInboxHeaderStateRepository
import com.meltarix.portal.ui.maillist.oneinbox.MailListFolderItem
import com.meltarix.portal.ui.maillist.view.EndlessScrollDecider
import com.meltarix.portal.ui.maillist.view.TrustedImageVisibilityDefiner
import com.meltarix.portal.util.MailListTimeProvider
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * State of the mail list: the account and folder shown (from the fragment's arguments, then the
 * user's choices), its mails, and in the One Inbox the category rows and the categories header.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class MailListFragmentViewModel(
    private val handle: SavedStateHandle,
    private val backgroundDispatcher: CoroutineDispatcher,
    private val contactBadgeHelper: ContactBadgeHelper,
    private val mailListRepository: MailListRepository,
    private val draftRepo: DraftRepo,
    private val outboxRepo: OutboxRepo,
    private val draftItemConverter: DraftItemConverter,
    private val outboxItemConverter: OutboxItemConverter,
    val mailListModuleAdapter: MailListModuleAdapter,
    private val endlessScrollDecider: EndlessScrollDecider,
    val trackerHelper: Tracker,
    private val trustedDialogRepo: TrustedDialogImageDao,
    private val inboxAdsRepository: InboxAdsRepository,
    private val timeProvider: MailListTimeProvider,
    private val programmaticInboxAdLoaderWrapper: ProgrammaticInboxAdLoaderWrapper,
    private val isAdsInSpamAndTrashEnabled: Boolean,
    private val notificationCanceler: NotificationCanceler,
    private val trustedImageVisibilityDefiner: TrustedImageVisibilityDefiner,
    private val context: WeakReference<Context>,
    private val oneInboxHeaderStateRepository: OneInboxHeaderStateRepository,
) : ViewModel() {

    /**
     * Read from and written to the SavedStateHandle under ARG_ACCOUNT_ID. NO_ACCOUNT (-1) means
     * none was ever stored, and in that case init loads nothing.
     */
    var accountId: Long
        get() = handle[ARG_ACCOUNT_ID] ?: NO_ACCOUNT
        private set(value) {
            handle[ARG_ACCOUNT_ID] = value
        }

    /** The account's One Inbox choice as last read; null until read. */
    var isOneInboxChosen: Boolean? = null
        private set

    /**
     * items reads only this LiveData. A null folder gives an empty list rather than keeping the
     * old rows.
     */
    internal val _selectedFolderChangedLiveData = MutableLiveData<FolderRepresentation?>()
    val selectedFolderChangedLiveData: LiveData<FolderRepresentation?> = _selectedFolderChangedLiveData

    /**
     * Delegated to SelectedFolderObservable, which is handed this view model.
     * updateCategoriesHeader reads it to decide whether the One Inbox is shown.
     */
    private var selectedFolder: FolderRepresentation? by SelectedFolderObservable(null, this)

    /**
     * Combined into every mail row in itemsOf, so a toggle re-emits the rows with isSelected
     * updated while the repository flows keep running. Only toggleMailSelection changes it here.
     */
    private val selectedMailIds = MutableStateFlow(emptySet<Long>())
    /**
     * Set from the stored value each time categoryRows builds and by
     * setCategoriesHeaderLayoutIsExpanded. It is combined into the category rows, so a change
     * re-emits them with new visibility.
     */
    private val headerExpanded = MutableStateFlow(false)

    /**
     * Written in onEach on the background dispatcher and read by the updateCategoriesHeader
     * coroutine, hence volatile. It counts distinct new senders per category, not new mails: new
     * senders {a, b} in one category and {a} in another give 3.
     */
    @Volatile
    private var categoryNewMailsCount = 0

    private val _categoriesHeaderState = MutableLiveData<CategoriesHeaderState>()
    val categoriesHeaderState: LiveData<CategoriesHeaderState> = _categoriesHeaderState

    /**
     * With a buffer of one, tryEmit from a non-suspending method succeeds while a collector is
     * slow. Like any SharedFlow without replay, a value emitted while nobody collects is dropped.
     */
    private val _oneInboxChanged = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)

    /** Emits the new choice when the One Inbox setting changed since it was last read. */
    val oneInboxChanged: SharedFlow<Boolean> = _oneInboxChanged

    /**
     * Same buffering as _oneInboxChanged: an emission with no collector is lost, yet
     * KEY_SPOTLIGHT_SHOWN is already set by then.
     */
    private val _spotlight = MutableSharedFlow<FolderRepresentation>(extraBufferCapacity = 1)

    /** Emits a smart folder the first time the user enters one from a plain folder. */
    val spotlight: SharedFlow<FolderRepresentation> = _spotlight

    /** The rows of the selected folder: in the One Inbox its category rows, then the mails. */
    val items: LiveData<List<MailListItem>> = _selectedFolderChangedLiveData.asFlow()
        .flatMapLatest { folder -> folder?.let { itemsOf(it) } ?: flowOf(emptyList()) }
        .flowOn(backgroundDispatcher)
        .asLiveData()

    /**
     * The One Inbox choice is read before setFolder, so isOneInboxChosen is set by the time the
     * first folder is shown.
     */
    init {
        if (accountId != NO_ACCOUNT) {
            viewModelScope.launch {
                isOneInboxChosen = mailListModuleAdapter.isOneInboxChosen(accountId)
                // A folder id in the handle (from the arguments or saved before recreation) wins,
                // with isVirtual defaulting to false. Without one, the account's default folder is
                // opened.
                val folderId = handle.get<Long>(ARG_FOLDER_ID)
                setFolder(
                    folderId?.let { Folder.withFolderId(it, handle[ARG_IS_VIRTUAL] ?: false) }
                        ?: mailListModuleAdapter.getDefaultFolder(accountId),
                )
            }
        }
    }

    /**
     * Writes the handle first so a recreated view model restores this folder. It uses the current
     * accountId, so callers switching accounts must assign accountId before calling it.
     */
    fun setFolder(folder: Folder) {
        handle[ARG_FOLDER_ID] = folder.folderId
        handle[ARG_IS_VIRTUAL] = folder.isVirtual
        selectedFolder = FolderRepresentation(folder.folderId, accountId, folder.isVirtual)
    }

    /** Shows the folder of the given account; the list then follows the folder's mails. */
    fun setAccountAndFolderAndTrack(accountId: Long, folder: Folder) {
        // The account must change before setFolder, which builds the FolderRepresentation from
        // accountId.
        this.accountId = accountId
        setFolder(folder)
        // Read asynchronously: until this coroutine finishes, isOneInboxChosen still holds the
        // previous account's value.
        viewModelScope.launch { isOneInboxChosen = mailListModuleAdapter.isOneInboxChosen(accountId) }
    }

    /** Shows the account's default folder (its inbox). */
    fun setAccount(accountId: Long) {
        // The default folder is looked up in a coroutine, so the account switch happens after this
        // call returns.
        viewModelScope.launch { setAccountAndFolderAndTrack(accountId, mailListModuleAdapter.getDefaultFolder(accountId)) }
    }

    /**
     * Looks up the current account's virtual folder of that type on the background dispatcher. It
     * returns null when the account has none.
     */
    suspend fun getVirtualFolder(folderType: Int): FolderRepresentation? = withContext(backgroundDispatcher) {
        mailListRepository.getVirtualFolderId(accountId, folderType)?.let { FolderRepresentation(it, accountId, true) }
    }

    /**
     * Same as getVirtualFolder, but for a real folder, marked isVirtual false.
     */
    suspend fun getFolder(folderType: Int): FolderRepresentation? = withContext(backgroundDispatcher) {
        mailListRepository.getFolderId(accountId, folderType)?.let { FolderRepresentation(it, accountId, false) }
    }

    fun isSmartFolderFeatureActivatedForAccount(): Boolean =
        mailListModuleAdapter.isSmartFolderFeatureActivated(accountId)

    /**
     * Tells the parent fragment which folder the drawer should mark: the One Inbox when it was
     * activated, the inbox otherwise (fragment result SELECT_FOLDER_REQUEST on its child manager).
     */
    suspend fun selectCorrectFolderInDrawer(parent: Fragment, isOneInboxActivated: Boolean) {
        // The One Inbox is a virtual folder, while the inbox is looked up among real folders with
        // INBOX_FOLDER_TYPE.
        val folder = if (isOneInboxActivated) getVirtualFolder(ONE_INBOX_FOLDER_TYPE) else getFolder(INBOX_FOLDER_TYPE)
        // When the account has no such folder, no result is sent and the drawer keeps its mark.
        folder ?: return
        // The bundle uses the same ARG_ keys as the SavedStateHandle, so the receiver reads
        // account, folder and virtuality just as init does.
        parent.childFragmentManager.setFragmentResult(
            SELECT_FOLDER_REQUEST,
            bundleOf(ARG_ACCOUNT_ID to folder.accountId, ARG_FOLDER_ID to folder.id, ARG_IS_VIRTUAL to folder.isVirtual),
        )
    }

    /**
     * Always stores the new choice, but emits only on a change: before false and now true emits
     * true, while false and false emits nothing.
     */
    fun handleSyncMailSettingsResult(isCurrentFolderOneInbox: Boolean, oneInboxWasChosenBefore: Boolean) {
        isOneInboxChosen = isCurrentFolderOneInbox
        if (isCurrentFolderOneInbox != oneInboxWasChosenBefore) {
            _oneInboxChanged.tryEmit(isCurrentFolderOneInbox)
        }
    }

    /**
     * Fires only on a move from a real folder to a virtual one. A null old value, such as the
     * first folder after start, never counts. The flag lives in the SavedStateHandle, so the
     * spotlight is shown once per saved state.
     */
    fun maybeShowSpotlightOnFolderChange(newValue: FolderRepresentation?, oldValue: FolderRepresentation?) {
        if (newValue?.isVirtual == true && oldValue?.isVirtual == false && handle.get<Boolean>(KEY_SPOTLIGHT_SHOWN) != true) {
            handle[KEY_SPOTLIGHT_SHOWN] = true
            _spotlight.tryEmit(newValue)
        }
    }

    /**
     * selectedFolder is read on the caller's thread before launching. postValue is needed because
     * the header state is computed on the background dispatcher.
     */
    fun updateCategoriesHeader() {
        val folder = selectedFolder
        viewModelScope.launch(backgroundDispatcher) {
            // No selected folder yields a header state with isOneInbox false.
            val isOneInbox = folder != null && isOneInbox(folder)
            _categoriesHeaderState.postValue(CategoriesHeaderState(isOneInbox, categoryNewMailsCount, headerExpanded.value))
        }
    }

    /**
     * The in-memory value changes at once so the category rows re-emit with the new visibility.
     * The stored value is written in the background for the account captured before launching.
     */
    fun setCategoriesHeaderLayoutIsExpanded(isExpanded: Boolean) {
        headerExpanded.value = isExpanded
        val accountId = accountId
        viewModelScope.launch(backgroundDispatcher) {
            oneInboxHeaderStateRepository.setExpanded(accountId, isExpanded)
        }
        updateCategoriesHeader()
    }

    /**
     * A present id is removed and an absent one added. update retries if another toggle races, so
     * no toggle is lost.
     */
    fun toggleMailSelection(mailId: Long) {
        selectedMailIds.update { if (mailId in it) it - mailId else it + mailId }
    }

    /** Tapping an ad marks it read and requests its click-tracking URLs. */
    fun openInboxAd(item: MailListMailItem) {
        // TrackInboxAdRead runs its work with the view model's adapter, the ad DAO and the ad's
        // mailUid.
        viewModelScope.launch {
            TrackInboxAdRead(mailListModuleAdapter, inboxAdsRepository.inboxAdDao(), item.mail.mailUid, backgroundDispatcher).doWork()
        }
    }

    /**
     * Ads are only hidden through the ads repository. All other mails are deleted by id.
     */
    fun deleteMail(item: MailListMailItem) {
        if (isInboxAd(item)) {
            viewModelScope.launch(backgroundDispatcher) { inboxAdsRepository.hideInboxAd(item.mail.id) }
            return
        }
        viewModelScope.launch(backgroundDispatcher) {
            mailListRepository.deleteMails(listOf(item.mail.id))
        }
    }

    /**
     * A mail is an ad exactly when its mailType text equals that of MessageType.EMAIL_AD.
     */
    fun isInboxAd(item: MailListMailItem) = item.mail.mailType == MessageType.EMAIL_AD.text

    /**
     * Only a virtual folder whose id equals the account's One Inbox virtual folder id counts. If
     * the account has no One Inbox, the lookup gives null and the result is false.
     */
    private fun isOneInbox(folder: FolderRepresentation) =
        folder.isVirtual && folder.id == mailListRepository.getVirtualFolderId(folder.accountId, ONE_INBOX_FOLDER_TYPE)

    /** A smart folder while smart folders are off falls back to the default folder, shown next. */
    private suspend fun itemsOf(folder: FolderRepresentation): Flow<List<MailListItem>> {
        // Sync and ad download use shown, while the folder name and trusted-image tracking use the
        // requested folder's id. Both launches run in viewModelScope, so flatMapLatest switching
        // folders does not cancel them.
        val shown = getFolderForRepresentation(folder)
        viewModelScope.launch(backgroundDispatcher) { mailListRepository.syncMails(folder.accountId, shown) }
        viewModelScope.launch(backgroundDispatcher) { inboxAdsRepository.downloadInboxAds(folder.accountId, shown, isAdsInSpamAndTrashEnabled) }
        // Virtual folders get no name here; only real folders are looked up.
        val folderName = if (folder.isVirtual) null else mailListRepository.getFolderName(folder.id)
        // Each mail emission is reported to trustedImageVisibilityDefiner, merged with ads, then
        // paired with the latest selection. The trusted image URL is looked up again for every
        // mail on every emission.
        val mails = combine(
            inboxAdsRepository.withInboxAds(folder.accountId, shown, mailListRepository.getMails(shown)
                .onEach { trustedImageVisibilityDefiner.onMailListCollect(it, folder.id, folderName) }),
            selectedMailIds,
        ) { mails, selected -> mails.map { MailListMailItem(it, it.id in selected, trustedImageUrl(it.id)) } }
        // Any folder other than the One Inbox shows only its mails.
        if (!isOneInbox(folder)) return mails
        // combine waits for a first value from both flows, and category rows always come before
        // the mails.
        return combine(categoryRows(folder.accountId), mails) { rows, mailItems -> rows + mailItems }
    }

    /**
     * Null when the definer hides the image for this mail or when the mail has no trusted dialog
     * image; otherwise the first stored image is used.
     */
    private fun trustedImageUrl(mailId: Long): String? =
        if (trustedImageVisibilityDefiner.getVisible(mailId)) trustedDialogRepo.getTrustedDialogImages(mailId).firstOrNull() else null

    /** One row per category folder of the account, visible while the header is expanded. */
    private fun categoryRows(accountId: Long): Flow<List<MailListFolderItem>> {
        // The stored expanded state overwrites the in-memory one each time a One Inbox list is
        // built.
        headerExpanded.value = oneInboxHeaderStateRepository.isExpanded(accountId)
        // Every smart inbox type except the One Inbox itself gets one row flow, and types for
        // which the account has no virtual folder are skipped. A null sender becomes "" and counts
        // as one distinct sender.
        val rows = FolderTypes.FOLDER_TYPE_TO_NAME
            .filter { (type, _) -> type != ONE_INBOX_FOLDER_TYPE && FolderTypes.isSmartInboxFolderType(type) }
            .mapNotNull { (type, name) ->
                mailListRepository.getVirtualFolderId(accountId, type)?.let { folderId ->
                    mailListRepository.getMails(Folder.withFolderId(folderId, true)).map { mails ->
                        val (new, read) = mails.partition { it.isNew }
                        // isVisible is a placeholder here; the combine with headerExpanded below
                        // replaces it on every emission.
                        MailListFolderItem(
                            folderId, type, name,
                            newMailsSenders = new.map { it.sender.orEmpty() }.distinct(),
                            readMailsSenders = read.map { it.sender.orEmpty() }.distinct(),
                            isVisible = true,
                        )
                    }
                }
            }
        // combine over no flows completes without emitting, which would keep the outer combine in
        // itemsOf, and with it the mails, from ever emitting.
        if (rows.isEmpty()) return flowOf(emptyList())
        // The inner combine gathers the latest row of every category, and the outer one applies
        // the expanded state. Each result then refreshes categoryNewMailsCount and the header:
        // categories with 2 and 1 distinct new senders give a count of 3.
        return combine(combine(rows) { it.toList() }, headerExpanded) { folders, expanded ->
            folders.map { it.copy(isVisible = expanded) }
        }.onEach { folders ->
            categoryNewMailsCount = folders.sumOf { it.newMailsSenders.size }
            updateCategoriesHeader()
        }
    }

    /**
     * The ARG_ keys serve both the SavedStateHandle and the SELECT_FOLDER_REQUEST result bundle.
     */
    companion object {
        const val ARG_ACCOUNT_ID = "accountId"
        const val ARG_FOLDER_ID = "folderId"
        const val ARG_IS_VIRTUAL = "isVirtual"
        const val SELECT_FOLDER_REQUEST = "MailListFragment.selectFolder"
        /**
         * Returned by accountId when the handle holds no account.
         */
        private const val NO_ACCOUNT = -1L
        private const val INBOX_FOLDER_TYPE = 0
        private const val KEY_SPOTLIGHT_SHOWN = "spotlightShown"
    }
}
