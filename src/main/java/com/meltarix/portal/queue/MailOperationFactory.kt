/*
 * Builds the mail queue's operations, both fresh ones for a user action and ones rebuilt from the
 * operation store. createDeleteOperation and createMarkReadOperation wrap the account uuid and the
 * mail uris in the data class of their operation. The caller then hands the operation to
 * MailOperationQueue.enqueue, which stores and runs it. recreateOperation turns a stored entity
 * back into an operation by its type and its JSON data. Each dependency is a dagger Lazy, built on
 * its first get and reused after that; the communicator provider is the one the operations
 * receive.
 */
package com.meltarix.portal.queue

import android.content.Context
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.adapter.RestUiController
import com.meltarix.portal.ads.inboxad.InboxAdDeleter
import com.meltarix.portal.android.database.room.WidgetNotifier
import com.meltarix.portal.android.mail.mailsync.operation.ListSmartFolderOperation
import com.meltarix.portal.android.mail.mailsync.repo.VirtualFolderRepository
import com.meltarix.portal.android.mail.operationqueue.Operation
import com.meltarix.portal.android.mail.operationqueue.OperationFactory
import com.meltarix.portal.android.mail.operationqueue.OperationType
import com.meltarix.portal.android.mail.operationqueue.persistence.OperationStoreEntity
import com.meltarix.portal.android.mail.trackandtrace.TrackAndTraceRepo
import com.meltarix.portal.commands.mail.rest.EmptySpamOrTrashFolderUseCase
import com.meltarix.portal.commands.mail.rest.SpecialFolderDetector
import com.meltarix.portal.core.controller.rest.CommandsProvider
import com.meltarix.portal.core.restmail.sync.MailSyncer
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderCountHelper
import com.meltarix.portal.database.providers.clients.MailProviderClient
import com.meltarix.portal.database.repositories.FolderRepository
import com.meltarix.portal.database.repositories.MailRepository
import com.meltarix.portal.event.stream.AppMessageDispatcher
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.ui.SpinnerStateManager
import dagger.Lazy
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Creates the mail operations of the operation queue. The dependencies the operations work with
 * are handed over as Lazy, so nothing is built before an operation needs it. Scoped, so the
 * component builds it through the given MailOperationFactory_Factory.
 */
@Singleton
class MailOperationFactory @Inject constructor(
    private val folderRepository: Lazy<FolderRepository>,
    private val mailRepository: Lazy<MailRepository>,
    private val mailProviderClient: Lazy<MailProviderClient>,
    private val mailCommunicatorProvider: Lazy<MailCommunicatorProvider>,
    private val commandsProvider: Lazy<CommandsProvider>,
    private val inboxAdDeleter: Lazy<InboxAdDeleter>,
    private val preferences: Lazy<Preferences>,
    private val mailSyncer: Lazy<MailSyncer>,
    private val context: Lazy<Context>,
    private val specialFolderDetector: Lazy<SpecialFolderDetector>,
    private val messageDispatcher: Lazy<AppMessageDispatcher>,
    private val virtualFolderCountHelper: Lazy<VirtualFolderCountHelper>,
    private val restUiController: Lazy<RestUiController>,
    private val spinnerStateManager: Lazy<SpinnerStateManager>,
    private val featureManager: Lazy<FeatureManager>,
    private val smartFolderOperation: Lazy<ListSmartFolderOperation>,
    private val emptySpamOrTrashFolderUseCase: Lazy<EmptySpamOrTrashFolderUseCase>,
    private val widgetNotifier: Lazy<WidgetNotifier>,
    private val virtualFolderRepository: Lazy<VirtualFolderRepository>,
    private val trackAndTraceRepo: Lazy<TrackAndTraceRepo>,
) : OperationFactory {

    /**
     * Includes the Kotlin module, so the data classes are built through their constructors without
     * a no-argument constructor.
     */
    private val objectMapper = jacksonObjectMapper()

    /** The stored operation again, of its type, with the data it was stored with. */
    override fun recreateOperation(entity: OperationStoreEntity): Operation<*> = when (entity.type) {
        // The target class follows from the constructor parameter. Data such as
        // {"accountUuid":"a","mailUris":["u1"]} becomes DeleteMailsData("a", ["u1"]); JSON that
        // does not fit the class throws from Jackson here.
        OperationType.DELETE -> DeleteMailsOperation(objectMapper.readValue(entity.data), mailCommunicatorProvider.get())
        // The rebuilt operation gets the stored id. The queue hands this same object to the
        // store's remove after a successful run and logs the id on failure.
        OperationType.MARK_READ -> MarkMailsReadOperation(objectMapper.readValue(entity.data), mailCommunicatorProvider.get())
    }.also { it.id = entity.id }

    /** The operation that moves the account's mails (remote uids) to the server's trash. */
    fun createDeleteOperation(accountUuid: String, mailUris: List<String>): Operation<*> =
        DeleteMailsOperation(DeleteMailsData(accountUuid, mailUris), mailCommunicatorProvider.get())

    /** The operation that marks the account's mails (remote uids) read on the server. */
    fun createMarkReadOperation(accountUuid: String, mailUris: List<String>): Operation<*> =
        MarkMailsReadOperation(MarkMailsReadData(accountUuid, mailUris), mailCommunicatorProvider.get())
}
