/*
 * Builds MailOperationFactory instances for Dagger from twenty Providers. The constructor and
 * create only store the providers, so nothing is resolved until get() runs. Each get() call wraps
 * every provider in DoubleCheck.lazy and passes the twenty Lazy values to a new
 * MailOperationFactory. They are passed in a fixed order that must match that class's constructor,
 * so each dependency is fetched on first use and then cached for that instance. newInstance skips
 * the providers and takes ready-made Lazy values in the same order.
 */
package com.meltarix.portal.queue;

import android.content.Context;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.adapter.RestUiController;
import com.meltarix.portal.ads.inboxad.InboxAdDeleter;
import com.meltarix.portal.android.database.room.WidgetNotifier;
import com.meltarix.portal.android.mail.mailsync.operation.ListSmartFolderOperation;
import com.meltarix.portal.android.mail.mailsync.repo.VirtualFolderRepository;
import com.meltarix.portal.android.mail.trackandtrace.TrackAndTraceRepo;
import com.meltarix.portal.commands.mail.rest.EmptySpamOrTrashFolderUseCase;
import com.meltarix.portal.commands.mail.rest.SpecialFolderDetector;
import com.meltarix.portal.core.controller.rest.CommandsProvider;
import com.meltarix.portal.core.restmail.sync.MailSyncer;
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderCountHelper;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.database.repositories.FolderRepository;
import com.meltarix.portal.database.repositories.MailRepository;
import com.meltarix.portal.event.stream.AppMessageDispatcher;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.network.MailCommunicatorProvider;
import com.meltarix.portal.ui.SpinnerStateManager;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * get() returns a new MailOperationFactory on each call; this class keeps no instance of its own
 * between calls.
 */
public final class MailOperationFactory_Factory implements Factory<MailOperationFactory> {
  /**
   * Each field holds the Provider for the matching constructor parameter, and the field order is
   * the order in which get() passes them on.
   */
  private final Provider<FolderRepository> folderRepositoryProvider;

  private final Provider<MailRepository> mailRepositoryProvider;

  private final Provider<MailProviderClient> mailProviderClientProvider;

  /**
   * Holds a Provider of MailCommunicatorProvider rather than the communicator itself; get() wraps
   * it like the others, so the MailCommunicatorProvider is created only when first asked for.
   */
  private final Provider<MailCommunicatorProvider> mailCommunicatorProvider;

  /**
   * Holds a Provider around CommandsProvider, one layer of provider above that type, resolved
   * lazily like the rest.
   */
  private final Provider<CommandsProvider> commandsProvider;

  private final Provider<InboxAdDeleter> inboxAdDeleterProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<MailSyncer> mailSyncerProvider;

  /**
   * The Context is also handed over lazily, so it is obtained only once the operation factory
   * first needs it.
   */
  private final Provider<Context> contextProvider;

  private final Provider<SpecialFolderDetector> specialFolderDetectorProvider;

  /**
   * Supplies the AppMessageDispatcher, which reaches the factory as its message dispatcher
   * argument.
   */
  private final Provider<AppMessageDispatcher> messageDispatcherProvider;

  private final Provider<VirtualFolderCountHelper> virtualFolderCountHelperProvider;

  private final Provider<RestUiController> restUiControllerProvider;

  private final Provider<SpinnerStateManager> spinnerStateManagerProvider;

  private final Provider<FeatureManager> featureManagerProvider;

  private final Provider<ListSmartFolderOperation> smartFolderOperationProvider;

  private final Provider<EmptySpamOrTrashFolderUseCase> emptySpamOrTrashFolderUseCaseProvider;

  private final Provider<WidgetNotifier> widgetNotifierProvider;

  private final Provider<VirtualFolderRepository> virtualFolderRepositoryProvider;

  /**
   * Last of the twenty providers. get(), create and newInstance all end their argument lists with
   * this one, so a new dependency must be added at the same position in each of them and in the
   * constructor.
   */
  private final Provider<TrackAndTraceRepo> trackAndTraceRepoProvider;

  public MailOperationFactory_Factory(Provider<FolderRepository> folderRepositoryProvider,
      Provider<MailRepository> mailRepositoryProvider,
      Provider<MailProviderClient> mailProviderClientProvider,
      Provider<MailCommunicatorProvider> mailCommunicatorProvider,
      Provider<CommandsProvider> commandsProvider, Provider<InboxAdDeleter> inboxAdDeleterProvider,
      Provider<Preferences> preferencesProvider, Provider<MailSyncer> mailSyncerProvider,
      Provider<Context> contextProvider,
      Provider<SpecialFolderDetector> specialFolderDetectorProvider,
      Provider<AppMessageDispatcher> messageDispatcherProvider,
      Provider<VirtualFolderCountHelper> virtualFolderCountHelperProvider,
      Provider<RestUiController> restUiControllerProvider,
      Provider<SpinnerStateManager> spinnerStateManagerProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<ListSmartFolderOperation> smartFolderOperationProvider,
      Provider<EmptySpamOrTrashFolderUseCase> emptySpamOrTrashFolderUseCaseProvider,
      Provider<WidgetNotifier> widgetNotifierProvider,
      Provider<VirtualFolderRepository> virtualFolderRepositoryProvider,
      Provider<TrackAndTraceRepo> trackAndTraceRepoProvider) {
    // Only stores the providers and calls none of them, so building this factory creates no
    // dependency and checks no provider for null.
    this.folderRepositoryProvider = folderRepositoryProvider;
    this.mailRepositoryProvider = mailRepositoryProvider;
    this.mailProviderClientProvider = mailProviderClientProvider;
    this.mailCommunicatorProvider = mailCommunicatorProvider;
    this.commandsProvider = commandsProvider;
    this.inboxAdDeleterProvider = inboxAdDeleterProvider;
    this.preferencesProvider = preferencesProvider;
    this.mailSyncerProvider = mailSyncerProvider;
    this.contextProvider = contextProvider;
    this.specialFolderDetectorProvider = specialFolderDetectorProvider;
    this.messageDispatcherProvider = messageDispatcherProvider;
    this.virtualFolderCountHelperProvider = virtualFolderCountHelperProvider;
    this.restUiControllerProvider = restUiControllerProvider;
    this.spinnerStateManagerProvider = spinnerStateManagerProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.smartFolderOperationProvider = smartFolderOperationProvider;
    this.emptySpamOrTrashFolderUseCaseProvider = emptySpamOrTrashFolderUseCaseProvider;
    this.widgetNotifierProvider = widgetNotifierProvider;
    this.virtualFolderRepositoryProvider = virtualFolderRepositoryProvider;
    this.trackAndTraceRepoProvider = trackAndTraceRepoProvider;
  }

  @Override
  public MailOperationFactory get() {
    // Creates a fresh MailOperationFactory with new Lazy wrappers on each call. DoubleCheck.lazy
    // resolves its provider at most once, under a lock on first access, and returns that same
    // value afterwards. For example, two get() calls give two factories, and each fetches
    // FolderRepository on its own unless the provider itself returns a shared instance.
    return new MailOperationFactory(DoubleCheck.lazy(folderRepositoryProvider), DoubleCheck.lazy(mailRepositoryProvider), DoubleCheck.lazy(mailProviderClientProvider), DoubleCheck.lazy(mailCommunicatorProvider), DoubleCheck.lazy(commandsProvider), DoubleCheck.lazy(inboxAdDeleterProvider), DoubleCheck.lazy(preferencesProvider), DoubleCheck.lazy(mailSyncerProvider), DoubleCheck.lazy(contextProvider), DoubleCheck.lazy(specialFolderDetectorProvider), DoubleCheck.lazy(messageDispatcherProvider), DoubleCheck.lazy(virtualFolderCountHelperProvider), DoubleCheck.lazy(restUiControllerProvider), DoubleCheck.lazy(spinnerStateManagerProvider), DoubleCheck.lazy(featureManagerProvider), DoubleCheck.lazy(smartFolderOperationProvider), DoubleCheck.lazy(emptySpamOrTrashFolderUseCaseProvider), DoubleCheck.lazy(widgetNotifierProvider), DoubleCheck.lazy(virtualFolderRepositoryProvider), DoubleCheck.lazy(trackAndTraceRepoProvider));
  }

  /**
   * Static helper equivalent to calling the constructor with the same twenty providers in the same
   * order.
   */
  public static MailOperationFactory_Factory create(
      Provider<FolderRepository> folderRepositoryProvider,
      Provider<MailRepository> mailRepositoryProvider,
      Provider<MailProviderClient> mailProviderClientProvider,
      Provider<MailCommunicatorProvider> mailCommunicatorProvider,
      Provider<CommandsProvider> commandsProvider, Provider<InboxAdDeleter> inboxAdDeleterProvider,
      Provider<Preferences> preferencesProvider, Provider<MailSyncer> mailSyncerProvider,
      Provider<Context> contextProvider,
      Provider<SpecialFolderDetector> specialFolderDetectorProvider,
      Provider<AppMessageDispatcher> messageDispatcherProvider,
      Provider<VirtualFolderCountHelper> virtualFolderCountHelperProvider,
      Provider<RestUiController> restUiControllerProvider,
      Provider<SpinnerStateManager> spinnerStateManagerProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<ListSmartFolderOperation> smartFolderOperationProvider,
      Provider<EmptySpamOrTrashFolderUseCase> emptySpamOrTrashFolderUseCaseProvider,
      Provider<WidgetNotifier> widgetNotifierProvider,
      Provider<VirtualFolderRepository> virtualFolderRepositoryProvider,
      Provider<TrackAndTraceRepo> trackAndTraceRepoProvider) {
    return new MailOperationFactory_Factory(folderRepositoryProvider, mailRepositoryProvider, mailProviderClientProvider, mailCommunicatorProvider, commandsProvider, inboxAdDeleterProvider, preferencesProvider, mailSyncerProvider, contextProvider, specialFolderDetectorProvider, messageDispatcherProvider, virtualFolderCountHelperProvider, restUiControllerProvider, spinnerStateManagerProvider, featureManagerProvider, smartFolderOperationProvider, emptySpamOrTrashFolderUseCaseProvider, widgetNotifierProvider, virtualFolderRepositoryProvider, trackAndTraceRepoProvider);
  }

  /**
   * Builds the operation factory straight from Lazy values without DoubleCheck wrapping, so
   * whether each dependency is cached depends on the Lazy passed in. The argument order is the
   * same as in get().
   */
  public static MailOperationFactory newInstance(Lazy<FolderRepository> folderRepository,
      Lazy<MailRepository> mailRepository, Lazy<MailProviderClient> mailProviderClient,
      Lazy<MailCommunicatorProvider> mailCommunicatorProvider,
      Lazy<CommandsProvider> commandsProvider, Lazy<InboxAdDeleter> inboxAdDeleter,
      Lazy<Preferences> preferences, Lazy<MailSyncer> mailSyncer, Lazy<Context> context,
      Lazy<SpecialFolderDetector> specialFolderDetector,
      Lazy<AppMessageDispatcher> messageDispatcher,
      Lazy<VirtualFolderCountHelper> virtualFolderCountHelper,
      Lazy<RestUiController> restUiController, Lazy<SpinnerStateManager> spinnerStateManager,
      Lazy<FeatureManager> featureManager, Lazy<ListSmartFolderOperation> smartFolderOperation,
      Lazy<EmptySpamOrTrashFolderUseCase> emptySpamOrTrashFolderUseCase,
      Lazy<WidgetNotifier> widgetNotifier, Lazy<VirtualFolderRepository> virtualFolderRepository,
      Lazy<TrackAndTraceRepo> trackAndTraceRepo) {
    return new MailOperationFactory(folderRepository, mailRepository, mailProviderClient, mailCommunicatorProvider, commandsProvider, inboxAdDeleter, preferences, mailSyncer, context, specialFolderDetector, messageDispatcher, virtualFolderCountHelper, restUiController, spinnerStateManager, featureManager, smartFolderOperation, emptySpamOrTrashFolderUseCase, widgetNotifier, virtualFolderRepository, trackAndTraceRepo);
  }
}
