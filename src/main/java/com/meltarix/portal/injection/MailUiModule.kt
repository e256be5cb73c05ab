/*
 * Supplies ad, smart-inbox and permission play-out objects whose constructors Dagger cannot call
 * by itself. Each provider passes its dependencies in the constructor's order. CriteoWrapper is a
 * singleton, so every InboxAdDownloader built here shares one wrapper. The other providers are
 * unscoped and build a new object for each injection. MailListModuleAdapter comes from
 * CoreModule's mapping to MailListModuleAdapterImpl, and the CoroutineDispatcher is CoreModule's
 * IO dispatcher.
 */
package com.meltarix.portal.injection

import android.content.Context
import com.meltarix.portal.ads.AditionTargetingProvider
import com.meltarix.portal.ads.inboxad.InboxAdDownloader
import com.meltarix.portal.ads.inboxad.InboxAdPreferences
import com.meltarix.portal.ads.inboxad.InboxAdResponseConverter
import com.meltarix.portal.ads.inboxad.SmAdiCommunicator
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.android.mail.mailsync.repo.VirtualFolderRepository
import com.meltarix.portal.appmon.MailAppMonProxy
import com.meltarix.portal.database.repositories.MailRepository
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.helper.AdvertisementHelperProvider
import com.meltarix.portal.iap.IapWrapper
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.mail.maillist.ads.CriteoWrapper
import com.meltarix.portal.push.PlayStoreAvailabilityHelper
import com.meltarix.portal.trackingcrashes.CrashManager
import com.meltarix.portal.ui.maildetails.SmartInboxViewFragmentFactory
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayoutTrackFreeHelper
import com.meltarix.portal.util.TimeProvider
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher

/** Bindings of the mail drawer, inbox-ad and login parts whose classes have no @Inject constructor. */
@Module
object MailUiModule {

    /**
     * Singleton, so one wrapper is handed to each InboxAdDownloader built below.
     */
    @Provides
    @Singleton
    fun provideCriteoWrapper(context: Context, mailListModuleAdapter: MailListModuleAdapter) =
        CriteoWrapper(context, mailListModuleAdapter)

    /**
     * Unscoped: each injection site gets its own downloader. The singleton CriteoWrapper and
     * MailRepository inside it are shared.
     */
    @Provides
    fun provideInboxAdDownloader(
        advertisementHelperProvider: AdvertisementHelperProvider,
        inboxAdPreferences: InboxAdPreferences,
        mailAppMonProxy: MailAppMonProxy,
        mailRepository: MailRepository,
        smAdiCommunicator: SmAdiCommunicator,
        aditionTargetingProvider: AditionTargetingProvider,
        inboxAdResponseConverter: InboxAdResponseConverter,
        inboxAdRoomDatabase: InboxAdRoomDatabase,
        timeProvider: TimeProvider,
        featureManager: FeatureManager,
        crashManager: CrashManager,
        criteoWrapper: CriteoWrapper,
    ) = InboxAdDownloader(
        advertisementHelperProvider, inboxAdPreferences, mailAppMonProxy, mailRepository, smAdiCommunicator,
        aditionTargetingProvider, inboxAdResponseConverter, inboxAdRoomDatabase, timeProvider, featureManager,
        crashManager, criteoWrapper,
    )

    /**
     * A new factory per injection. Its dispatcher is the IO dispatcher, so its repository work
     * runs off the main thread.
     */
    @Provides
    fun provideSmartInboxViewFragmentFactory(
        featureManager: FeatureManager,
        virtualFolderRepository: VirtualFolderRepository,
        backgroundDispatcher: CoroutineDispatcher,
    ) = SmartInboxViewFragmentFactory(featureManager, virtualFolderRepository, backgroundDispatcher)

    @Provides
    fun providePermissionPlayoutTrackFreeHelper(
        iapWrapper: IapWrapper,
        playStoreAvailabilityHelper: PlayStoreAvailabilityHelper,
        featureManager: FeatureManager,
    ) = PermissionPlayoutTrackFreeHelper(iapWrapper, playStoreAvailabilityHelper, featureManager)
}
