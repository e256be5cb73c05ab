/*
 * Builds the mail list fragment's view model from a saved-state handle plus a set of
 * field-injected collaborators. The init block fills every @Inject field from the mail list
 * injection component during construction. create then passes these fields straight into the
 * MailListFragmentViewModel constructor, together with Dispatchers.IO, a resource flag and a weak
 * reference to the context. The handle comes from AbstractSavedStateViewModelFactory, seeded with
 * defaultArgs for the given owner.
 */
package com.meltarix.portal.mail.maillist.view

import android.content.Context
import android.os.Bundle

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

import com.meltarix.portal.android.mail.draftsync.DraftRepo
import com.meltarix.portal.android.mail.outboxsync.OutboxRepo
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.mail.maillist.MailListModule
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.ads.ProgrammaticInboxAdLoaderWrapper
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.mail.maillist.ui.converter.DraftItemConverter
import com.meltarix.portal.mail.maillist.ui.converter.OutboxItemConverter
import com.meltarix.portal.notifications.NotificationCanceler
import com.meltarix.portal.repository.InboxAdsRepository
import com.meltarix.portal.repository.MailListRepository
import com.meltarix.portal.repository.OneInboxHeaderStateRepository
import com.meltarix.portal.ui.maillist.view.EndlessScrollDecider
import com.meltarix.portal.ui.maillist.view.TrustedImageVisibilityDefiner
import com.meltarix.portal.util.MailListTimeProvider

import java.lang.ref.WeakReference
import javax.inject.Inject

import kotlinx.coroutines.Dispatchers

/**
 * Passes owner and defaultArgs up so the base class creates the SavedStateHandle that is later
 * given to create.
 */
class MailListFragmentViewModelFactory(
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle?,
) :
    AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    /**
     * Set in init; each lateinit field here must be filled before create runs, or reading it
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var context: Context
    @Inject
    lateinit var mailListRepo: MailListRepository
    @Inject
    lateinit var contactBadgeHelper: ContactBadgeHelper
    @Inject
    lateinit var draftRepo: DraftRepo
    @Inject
    lateinit var outboxRepo: OutboxRepo
    @Inject
    lateinit var inboxAdsRepository: InboxAdsRepository
    @Inject
    lateinit var endlessScrollDecider: EndlessScrollDecider
    @Inject
    lateinit var draftItemConverter: DraftItemConverter
    @Inject
    lateinit var oneInboxHeaderStateRepository: OneInboxHeaderStateRepository
    @Inject
    lateinit var outboxItemConverter: OutboxItemConverter
    @Inject
    lateinit var trackerHelper: Tracker
    @Inject
    lateinit var mailListModuleAdapter: MailListModuleAdapter
    @Inject
    lateinit var notificationCanceler: NotificationCanceler
    @Inject
    lateinit var timeProvider: MailListTimeProvider
    @Inject
    lateinit var trustedImageVisibilityDefiner: TrustedImageVisibilityDefiner
    @Inject
    lateinit var programmaticInboxAdLoaderWrapper: ProgrammaticInboxAdLoaderWrapper

    init {
        // Runs during construction, so the factory is fully injected before the framework can call
        // create.
        MailListModule.mailListInjectionComponent.inject(this)
    }

    /**
     * Ignores key and modelClass: whatever class is requested, it returns a
     * MailListFragmentViewModel cast to T.
     */
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // The ads flag is read from resources on each create call, the trusted dialog repository
        // is fetched from the adapter's provider each time, and the context is handed over only as
        // a WeakReference.
        return MailListFragmentViewModel(
            handle,
            Dispatchers.IO,
            contactBadgeHelper,
            mailListRepo,
            draftRepo,
            outboxRepo,
            draftItemConverter,
            outboxItemConverter,
            mailListModuleAdapter,
            endlessScrollDecider,
            trackerHelper,
            mailListModuleAdapter.provideTrustedDialogRepo().get(),
            inboxAdsRepository,
            timeProvider,
            programmaticInboxAdLoaderWrapper,
            isAdsInSpamAndTrashEnabled = context.resources.getBoolean(R.bool.ads_in_spam_and_trash),
            notificationCanceler,
            trustedImageVisibilityDefiner,
            WeakReference(context),
            oneInboxHeaderStateRepository,
        ) as T
    }
}
