/*
 * Connects the module's graph to the app's objects. The repositories, the tracker and the ad
 * loader wrapper are fetched from the adapter on every injection, so the adapter's implementation
 * decides their scope and sharing. TrustedImageVisibilityDefiner is the one object built here; it
 * combines the adapter with objects resolved inside this graph.
 */
package com.meltarix.portal.mail.maillist.di

import android.content.Context
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.mail.maillist.ads.ProgrammaticInboxAdLoaderWrapper
import com.meltarix.portal.repository.InboxAdsRepository
import com.meltarix.portal.repository.MailListRepository
import com.meltarix.portal.repository.OneInboxHeaderStateRepository
import com.meltarix.portal.ui.maillist.view.TrustedImageVisibilityDefiner
import com.meltarix.portal.util.MailListTimeProvider
import dagger.Module
import dagger.Provides

/**
 * Binds the app context and the adapter given to MailListModule.init; the app's repositories and
 * tracker come through the adapter.
 */
@Module
class MailListInjectionModule(
    private val appContext: Context,
    private val moduleAdapter: MailListModuleAdapter,
) {
    @Provides
    fun appContext(): Context = appContext

    @Provides
    fun moduleAdapter(): MailListModuleAdapter = moduleAdapter

    /**
     * Unscoped: each request calls the adapter again, so whether consumers share one repository
     * depends on what the adapter returns.
     */
    @Provides
    fun mailListRepository(): MailListRepository = moduleAdapter.provideMailListRepository()

    @Provides
    fun inboxAdsRepository(): InboxAdsRepository = moduleAdapter.provideInboxAdsRepository()

    @Provides
    fun oneInboxHeaderStateRepository(): OneInboxHeaderStateRepository =
        moduleAdapter.provideOneInboxHeaderStateRepository()

    @Provides
    fun tracker(): Tracker = moduleAdapter.provideTracker()

    @Provides
    fun programmaticInboxAdLoaderWrapper(): ProgrammaticInboxAdLoaderWrapper =
        moduleAdapter.provideProgrammaticInboxAdLoaderWrapper()

    @Provides
    fun trustedImageVisibilityDefiner(
        timeProvider: MailListTimeProvider,
        mailListRepository: MailListRepository,
    ) = TrustedImageVisibilityDefiner(moduleAdapter, timeProvider, mailListRepository)
}
