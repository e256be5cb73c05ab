/*
 * Builds the app's Room databases, one file each, and exposes their DAOs and the repositories over
 * them. Each database is a singleton, so every DAO taken from it works on the one open instance.
 * The DAO providers are unscoped and ask that singleton again on each injection. Repositories
 * receive MailDatabase only as dagger.Lazy, so building a repository does not open the mail
 * database. The database is built on the first get() and then reused.
 */
package com.meltarix.portal.injection

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.OperationStoreDatabase
import com.meltarix.portal.android.database.room.TrackAndTraceDatabase
import com.meltarix.portal.android.database.room.TrackingEventDatabase
import com.meltarix.portal.android.mail.mailsync.repo.VirtualFolderRepository
import com.meltarix.portal.android.mail.operationqueue.OperationFactory
import com.meltarix.portal.android.mail.operationqueue.persistence.OperationStore
import com.meltarix.portal.commands.mail.rest.MailViewAttachmentNetworkExecutor
import com.meltarix.portal.database.providers.clients.MailProviderClient
import com.meltarix.portal.database.repositories.AttachmentRepository
import com.meltarix.portal.database.repositories.MailRepository
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.tracking.TrackingModulePlugin
import com.meltarix.portal.ui.attachment.preview.PgpKeyImport
import com.meltarix.portal.ui.maildetails.VirtualFolderProvider
import dagger.Lazy
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher

/** The app's Room databases, their DAOs and the repositories over them. */
@Module
object DatabaseModule {
    /**
     * Shared builder: it creates a database of the given class under the given file name in the
     * app's database directory. It keeps Room's defaults, with no migrations or other options set
     * here.
     */
    private fun <T : RoomDatabase> build(context: Context, type: Class<T>, name: String): T =
        Room.databaseBuilder(context, type, name).build()

    /**
     * Singleton because two Room instances on one file would each keep their own connections and
     * invalidation tracking.
     */
    @Provides @Singleton
    fun mailDatabase(context: Context) = build(context, MailDatabase::class.java, "mail.db")

    @Provides @Singleton
    fun inboxAdRoomDatabase(context: Context) = build(context, InboxAdRoomDatabase::class.java, "inbox_ads.db")

    @Provides @Singleton
    fun trackAndTraceDatabase(context: Context) = build(context, TrackAndTraceDatabase::class.java, "track_and_trace.db")

    @Provides @Singleton
    fun trackingEventDatabase(context: Context) = build(context, TrackingEventDatabase::class.java, "tracking_events.db")

    @Provides @Singleton
    fun operationStoreDatabase(context: Context) = build(context, OperationStoreDatabase::class.java, "operation_store.db")

    /**
     * Unscoped: each injection calls the DAO getter again on the one singleton database.
     */
    @Provides
    fun inboxAdDao(database: InboxAdRoomDatabase) = database.inboxAdDao()

    @Provides
    fun genericOrderMetaDao(database: TrackAndTraceDatabase) = database.genericOrderMetaDao()

    @Provides
    fun brainTrackingEventDao(database: TrackingEventDatabase) = database.brainTrackingEventDao()

    @Provides
    fun operationStoreDao(database: OperationStoreDatabase) = database.operationStoreDao()

    @Provides @Singleton
    fun mailRepository(context: Context, mailDatabase: Lazy<MailDatabase>, client: MailProviderClient) =
        MailRepository(context, mailDatabase, client)

    /**
     * Unscoped, so each consumer gets a new repository, but all of them wrap the same lazily built
     * MailDatabase.
     */
    @Provides
    fun virtualFolderRepository(mailDatabase: Lazy<MailDatabase>) = VirtualFolderRepository(mailDatabase)

    @Provides
    fun virtualFolderProvider(repository: VirtualFolderRepository) = VirtualFolderProvider(repository)

    /**
     * The DAO is taken straight from the database. The factory is CoreModule's binding of
     * OperationFactory to MailOperationFactory.
     */
    @Provides
    fun operationStore(database: OperationStoreDatabase, factory: OperationFactory) = OperationStore(database.operationStoreDao(), factory)

    /**
     * Singleton. The CoroutineDispatcher it receives is CoreModule's IO dispatcher, and
     * MailDatabase stays lazy until the repository first needs it.
     */
    @Provides @Singleton
    fun attachmentRepository(
        context: Context,
        mailDatabase: Lazy<MailDatabase>,
        communicatorProvider: MailCommunicatorProvider,
        preferences: Preferences,
        networkExecutor: MailViewAttachmentNetworkExecutor,
        pgpKeyImport: PgpKeyImport,
        ioDispatcher: CoroutineDispatcher,
        trackingModulePlugin: TrackingModulePlugin,
    ) = AttachmentRepository(
        context, mailDatabase, communicatorProvider, preferences, networkExecutor, pgpKeyImport, ioDispatcher, trackingModulePlugin,
    )
}
